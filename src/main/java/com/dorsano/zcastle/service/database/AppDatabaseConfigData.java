/*
 * Abstract Room database whose one DAO accessor returns FilterDao.
 */
package com.dorsano.zcastle.service.database;

import androidx.room.RoomDatabase;

public abstract class AppDatabaseConfigData   extends RoomDatabase {
    public abstract FilterDao deviceFilterDao();


}
