/*
 * Turns JSON text into DeviceDescriptor objects. parseDeviceGroup reads four payloads. Device
 * records become intermediate DeviceData entries keyed by their ref, and control records are
 * matched to them by that same ref. Events and cameras become scene and camera descriptors
 * directly. Only after all payloads are read is each DeviceData converted by buildDevice, which
 * takes its sensor category from the numeric device type and subtype and its channels from the
 * matched controls. parseDevices runs the device stage alone and returns a plain list.
 */
package app.camera.client;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.model.CameraState;
import app.core.model.Coordinates;
import app.core.model.HubRoom;
import app.core.model.DeviceDescriptor;
import app.core.model.DeviceInfo;
import app.core.model.DeviceInfo.ActionType;
import app.core.model.DeviceInfo.ControlType;
import app.core.model.DeviceRole;
import app.core.model.DeviceState;
import app.core.model.DeviceType;
import app.core.model.Readings;
import app.core.model.SensorReading;
import app.core.model.SensorType;
import app.device.DeviceGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and no state is kept between calls; each public method builds fresh maps
 * and a fresh result.
 */
public class DeviceParser {

    /**
     * Log tag for every message in this class, the fully qualified class name.
     */
    private static final String TAG = DeviceParser.class.getName();

    /**
     * Builds a descriptor already marked ready. Scenes go through here, while cameras and
     * converted device records are constructed directly and so never get the ready flag set.
     */
    @NonNull
    private static DeviceDescriptor createDevice(@NotNull String siteId, @NotNull String id, @NotNull String name,
                                                 @Nullable String room) {
        DeviceDescriptor device = new DeviceDescriptor(siteId, id, name, room);

        device.setReady(true);

        return device;
    }

    /**
     * Null in, null out. For a present object, Row, Column and ColumnSpan must all be integers, or
     * getInt throws a JSONException that propagates up and ends the caller's whole loop.
     */
    @Nullable
    private static Coordinates parseLocation(@Nullable JSONObject json) throws JSONException {
        Coordinates result = null;

        if (json != null) {
            result = new Coordinates();
            result.setRow(json.getInt("Row"));
            result.setColumn(json.getInt("Column"));
            result.setColumnSpan(json.getInt("ColumnSpan"));
        }

        return result;
    }

    /**
     * Maps the numeric control type to a ControlType. Several codes share a result: 2 and 6 both
     * give VALUES, 3 and 8 give SINGLE_SELECT_LIST, and 5 and 12 give BUTTON. Any code outside 1
     * to 13, such as 0 or 14, gives null, which addControl stores unchanged.
     */
    private static ControlType mapControlType(int id) {
        ControlType type;

        switch (id) {
            case 1: type = ControlType.NOT_SPECIFIED; break;
            case 2: type = ControlType.VALUES; break;
            case 3: type = ControlType.SINGLE_SELECT_LIST; break;
            case 4: type = ControlType.MULTI_SELECT_LIST; break;
            case 5: type = ControlType.BUTTON; break;
            case 6: type = ControlType.VALUES; break;
            case 7: type = ControlType.SLIDER; break;
            case 8: type = ControlType.SINGLE_SELECT_LIST; break;
            case 9: type = ControlType.TEXT_BOX_NUMBER; break;
            case 10: type = ControlType.TEXT_BOX_STRING; break;
            case 11: type = ControlType.RADIO_GROUP; break;
            case 12: type = ControlType.BUTTON; break;
            case 13: type = ControlType.COLOR_PICKER; break;
            default: type = null; break;
        }

        return type;
    }

    /**
     * Matches ControlUse text ignoring case, so "off" and "OFF" both give OFF. Null or any other
     * text gives null, and no trimming is done before comparing.
     */
    @Nullable
    private static ActionType parseControlUse(@Nullable String text) {
        ActionType result = null;

        if (text != null) {
            if (text.equalsIgnoreCase("On")) result = ActionType.ON;
            else if (text.equalsIgnoreCase("On_Alternate ")) result = ActionType.ON_ALTERNATE;
            else if (text.equalsIgnoreCase("Off")) result = ActionType.OFF;
            else if (text.equalsIgnoreCase("Dim")) result = ActionType.DIM;
        }

        return result;
    }

    /**
     * Null in, null out. For a present object all four range fields are required, and a missing or
     * non-numeric one throws JSONException. RangeStatusDecimals becomes the precision, and
     * RangeStart and RangeEnd become low and high.
     */
    @Nullable
    private static Readings parseRange(@Nullable JSONObject json) throws JSONException {
        Readings result = null;

        if (json != null) {
            result = new Readings();
            result.setPrecision(json.getInt("RangeStatusDecimals"));
            result.setLow(json.getDouble("RangeStart"));
            result.setHigh(json.getDouble("RangeEnd"));
            result.setValueOffset(json.getDouble("RangeStatusValueOffset"));
        }

        return result;
    }

    /**
     * Converts one parsed record into a descriptor carrying the combined room text, the category
     * pair, the associated ids and a SensorReading state. resolveTypeInfo reports GENERIC as the
     * primary type in every case, so the first branch is the one reached. The default branch logs
     * and leaves the result null, and callers skip null results.
     */
    @Nullable
    private static DeviceDescriptor buildDevice(@NonNull DeviceData data, @NonNull String siteId) {
        DeviceDescriptor device = null;

        String name = data.getName();
        String id = data.getId();
        TypeInfo typeInfo = getTypeInfo(data);
        DeviceType type = typeInfo.category;
        SensorType category = typeInfo.subCategory;

        switch (type) {
            case GENERIC:
            case THERMOSTAT: {
                DeviceState status = buildStatus(data);

                device = new DeviceDescriptor(siteId, id, name, data.getRoom());
                device.setType(type);
                device.setCategory(category);

                // relationship is null unless parseDevice saw relationship code 4, so every other
                // record keeps whatever role the descriptor starts with.
                if (data.getRelationship() == DeviceParser.Relationship.CHILD) {
                    device.setRole(DeviceRole.CHILD);
                }

                device.setAssociatedDeviceIds(data.getAssociatedDevices());

                if (status != null) {
                    device.setState(status);
                }

                break;
            }

            default:
                Log.i(TAG, "Unable to handle device type: " + data.getDeviceType());
                break;
        }

        return device;
    }

    /**
     * Indirection over resolveTypeInfo; buildDevice reads both category and subcategory from the
     * pair returned here.
     */
    @NonNull
    private static TypeInfo getTypeInfo(@NonNull DeviceData data) {
        return resolveTypeInfo(data);
    }

    /**
     * Copies status text, image and value into a SensorReading. The value goes through
     * String.valueOf on a Double, so a JSON value of 72 becomes "72.0", and a null value would
     * become the text "null".
     */
    @NonNull
    private static DeviceState buildStatus(@NonNull DeviceData data) {
        SensorReading status = new SensorReading();

        status.setStatus(data.getStatus());
        status.setValue(String.valueOf(data.getValue()));
        status.setStatusImage(data.getStatusImage());

        return status;
    }

    /**
     * Derives the sensor subcategory from the Device_Type code, keeping GENERIC as primary type.
     * Codes 2 and 6 are refined by Device_SubType through mapTempType and mapSetpointType. A
     * missing subtype, or a code with no case such as 5 or 13, leaves UNKNOWN. For example, type 2
     * with subtype 5 yields TEMP_HUMIDITY, and type 6 with subtype 2 yields THERMO_SETPOINT_COOL.
     */
    @NonNull
    private static TypeInfo resolveTypeInfo(@NonNull DeviceData data) {
        DeviceType primaryType = DeviceType.GENERIC;
        SensorType subType = SensorType.UNKNOWN;

        // deviceType stays null when parseDevice rejected the Device_API or could not parse the
        // number, so such records come out as GENERIC with UNKNOWN.
        if (data.getDeviceType() != null) {
            switch (data.getDeviceType()) {
                case 1:
                    subType = SensorType.THERMO_OPERATING_STATE;
                    break;

                case 2:
                    subType = data.getDeviceSubType() == null ? SensorType.UNKNOWN : mapTempType(data.getDeviceSubType());
                    break;

                case 3:
                    subType = SensorType.THERMO_MODE_SET;
                    break;

                case 4:
                    subType = SensorType.THERMO_FAN_MODE;
                    break;

                case 6:
                    subType = data.getDeviceSubType() == null ? SensorType.UNKNOWN : mapSetpointType(data.getDeviceSubType());
                    break;

                case 7:
                    subType = SensorType.THERMO_RUNTIME;
                    break;

                case 8:
                    subType = SensorType.THERMO_HOLD_MODE;
                    break;

                case 9:
                    subType = SensorType.THERMO_OPERATING_MODE;
                    break;

                case 10:
                    subType = SensorType.THERMO_ADDITIONAL_TEMP;
                    break;

                case 11:
                    subType = SensorType.THERMO_SETBACK;
                    break;

                case 12:
                    subType = SensorType.THERMO_FILTER_REMIND;
                    break;
            }
        }

        return new TypeInfo(primaryType, subType);
    }

    /**
     * Maps setpoint subtype codes. Codes with no case, including 3 to 6 and anything above 13,
     * give UNKNOWN rather than null.
     */
    private static SensorType mapSetpointType(int value) {
        SensorType type = SensorType.UNKNOWN;

        switch (value) {
            case 1:
                type = SensorType.THERMO_SETPOINT_HEAT;
                break;

            case 2:
                type = SensorType.THERMO_SETPOINT_COOL;
                break;

            case 7:
                type = SensorType.THERMO_SETPOINT_FURNACE;
                break;

            case 8:
                type = SensorType.THERMO_SETPOINT_DRY_AIR;
                break;

            case 9:
                type = SensorType.THERMO_SETPOINT_MOIST_AIR;
                break;

            case 10:
                type = SensorType.THERMO_SETPOINT_AUTO_CHANGEOVER;
                break;

            case 11:
                type = SensorType.THERMO_SETPOINT_SAVE_HEAT;
                break;

            case 12:
                type = SensorType.THERMO_SETPOINT_SAVE_COOL;
                break;

            case 13:
                type = SensorType.THERMO_SETPOINT_AUTO_HEATING;
                break;
        }

        return type;
    }

    /**
     * Subtypes 0 and 1 both mean indoor temperature, 2 is outdoor and 5 is humidity; any other
     * code, such as 3, gives UNKNOWN.
     */
    private static SensorType mapTempType(int value) {
        SensorType type = SensorType.UNKNOWN;

        switch (value) {
            case 0:
            case 1:
                type = SensorType.TEMP_INDOOR;
                break;

            case 2:
                type = SensorType.TEMP_OUTDOOR;
                break;

            case 5:
                type = SensorType.TEMP_HUMIDITY;
                break;
        }

        return type;
    }

    /**
     * Accepts only the Device_API values 4, 16 and 64. Null, non-numeric text such as "4a", or any
     * other number returns false, and the parse failure is swallowed rather than thrown.
     */
    private static boolean isSupportedApi(@Nullable String value) {
        boolean isSupported = false;
        Integer api = null;

        if (value != null) {
            try {
                api = Integer.parseInt(value);

                isSupported = (api == 4 || api == 16 || api == 64);

            } catch (NumberFormatException ignore) {
            }
        }

        return isSupported;
    }

    /**
     * ID, Name and SupportsPanTilt are all required. A missing key throws JSONException and ends
     * the camera loop in parseDeviceGroup, though cameras added before it stay in the result.
     */
    @Nullable
    private static CameraInfo parseCamera(@NonNull JSONObject json) throws JSONException {
        String id = json.getString("ID");
        String name = json.getString("Name");
        Boolean supportsPanTilt = json.getBoolean("SupportsPanTilt");

        CameraInfo camera = new CameraInfo(id);
        camera.setName(name);
        camera.setSupportsPanTilt(supportsPanTilt);

        return camera;
    }

    /**
     * Reads one control record. Its ref links it to the device with the same ref, and each
     * ControlPairs entry becomes a DeviceInfo appended in array order. A missing ref or
     * ControlPairs throws JSONException.
     */
    @Nullable
    private static ControlGroup parseControlGroup(@NonNull JSONObject json) throws JSONException {
        ControlGroup control = null;

        String ref = json.getString("ref");
        JSONArray channels = json.getJSONArray("ControlPairs");

        if (channels != null) {
            control = new ControlGroup(ref);

            for (int i = 0; i < channels.length(); i++) {
                JSONObject channel = channels.getJSONObject(i);
                addControl(control, channel);
            }

        }

        return control;
    }

    /**
     * Builds one DeviceInfo from a control pair and appends it to the group's list. ControlValue,
     * ControlString, CCIndex, ControlType, ControlUse and Label are required; Range and
     * ControlLocation are optional.
     */
    private static void addControl(@NonNull ControlGroup target, @Nullable JSONObject json) throws JSONException {
        if (json != null) {
            DeviceInfo channel = new DeviceInfo();

            // get().toString() turns whatever JSON value is stored into text, so a numeric 255
            // becomes "255".
            String value = json.get("ControlValue").toString();
            String control = json.getString("ControlString");
            String index = json.getString("CCIndex");
            int typeId = json.getInt("ControlType");
            String usageId = json.getString("ControlUse");

            // isNull is true both for an absent key and for an explicit JSON null, and either case
            // leaves the readings unset.
            if (!json.isNull("Range")) {
                JSONObject range = json.getJSONObject("Range");
                channel.setReadings(parseRange(range));
            }

            if (!json.isNull("ControlLocation")) {
                JSONObject location = json.getJSONObject("ControlLocation");
                channel.setPosition(parseLocation(location));
            }

            String label = json.getString("Label");

            channel.setControlIndex(index);
            channel.setDescription(label);

            // A non-blank ControlString wins over the raw value. For example, ControlString "  "
            // with ControlValue 255 stores "255", while ControlString "On" stores "On".
            if (control == null || control.trim().isEmpty()) {
                channel.setControlValue(value);
            } else {
                channel.setControlValue(control);
            }

            channel.setControlType(mapControlType(typeId));
            channel.setActionType(parseControlUse(usageId));

            target.getControls().add(channel);
        }
    }

    /**
     * Reads one device record into a DeviceData, or returns null when it has no device_type
     * object. Every key read with get* is required, including the two description fields whose
     * values are discarded. A missing key throws JSONException, which ends the caller's device
     * loop and drops all records after it.
     */
    @Nullable
    private static DeviceData parseDevice(@NonNull JSONObject json, boolean isRoomRequired) throws JSONException {
        DeviceData device = null;

        String ref = json.getString("ref");
        String name = json.getString("name");
        String location = json.getString("location");
        String room = json.getString("location2");
        int relationship = json.getInt("relationship");
        Double value = json.getDouble("value");
        String status = json.getString("status");
        String image = json.getString("status_image");

        // Room text is kept only when requireRoom is set; otherwise it is blanked and never enters
        // the location.
        if (! isRoomRequired || room == null || room.isEmpty()) {
            room = "";
        }

        // Combines room and location. With location2 "Floor1" and location "Kitchen", requireRoom
        // true gives "Floor1-Kitchen" and false gives "Kitchen". An empty location falls back to
        // the room text alone, or to "" when the room was blanked.
        if (location == null || location.isEmpty()) {
            location = room;
        } else {
            if (! room.isEmpty()) {
                location = room + "-" + location;
            }
        }

        // optJSONObject returns null when the key is absent or not an object, which leaves the
        // whole record null so callers skip it.
        JSONObject deviceType = json.optJSONObject("device_type");

        if (deviceType != null) {
            String deviceApi = deviceType.getString("Device_API");
            String description = deviceType.getString("Device_API_Description");
            String type = deviceType.getString("Device_Type");
            deviceType.getString("Device_Type_Description");
            String subType = deviceType.getString("Device_SubType");
            deviceType.getString("Device_SubType_Description");

            device = new DeviceData(ref);
            // Only relationship code 4 is recognised, as CHILD; other codes leave the relationship
            // null.
            if (relationship == 4) {
                device.setRelationship(DeviceParser.Relationship.CHILD);
            }

            device.setName(name);
            device.setRoom(location);
            device.setValue(value);
            device.setStatus(status);
            device.setStatusImage(image);

            // associated_devices is required for records with a device_type, and its entries are
            // kept as strings in array order.
            JSONArray associated = json.getJSONArray("associated_devices");

            for (int i = 0; i < associated.length(); i++) {
                device.addAssociatedDevice(associated.getString(i));
            }


            // When the API is unsupported the record is still returned, but with no API, type or
            // subtype numbers, so resolveTypeInfo gives it GENERIC and UNKNOWN.
            if (isSupportedApi(deviceApi)) {
                if (deviceApi != null) {
                    try {
                        device.setDeviceApi(Integer.parseInt(deviceApi));
                    } catch (NumberFormatException ex) {
                        Log.d(TAG, "Couldn't parse Device API: " + deviceApi, ex);
                    }
                }

                // Each number is parsed separately, so a non-numeric subtype stays null while the
                // type is still set.
                if (type != null) {
                    try {
                        device.setDeviceType(Integer.parseInt(type));
                    } catch (NumberFormatException ex) {
                        Log.d(TAG, "Couldn't parse Device Type: " + type, ex);
                    }
                }

                if (subType != null) {
                    try {
                        device.setDeviceSubType(Integer.parseInt(subType));
                    } catch (NumberFormatException ex) {
                        Log.d(TAG, "Couldn't parse Sub Type: " + subType, ex);
                    }
                }

            } else {
                Log.d(TAG, "Unsupported device API: " + deviceApi + " : " + description);
            }

        }

        return device;
    }

    /**
     * Reads an event record. Its id key is lower-case while Name and Group are capitalised, and
     * all three are required.
     */
    @Nullable
    private static SceneInfo parseScene(@NonNull JSONObject json) throws JSONException {
        String id = json.getString("id");
        String name = json.getString("Name");
        String group = json.getString("Group");

        SceneInfo scene = new SceneInfo(id);
        scene.setName(name);
        scene.setGroup(group);

        return scene;
    }

    /**
     * Parses four JSON payloads into one DeviceGroup. Items are added as scenes, then cameras,
     * then converted devices, the last in HashMap iteration order rather than input order. Rooms
     * are the non-empty combined room strings from device records, gathered in a HashSet. Each is
     * wrapped in a HubRoom whose last two arguments are both that string.
     */
    @NonNull
    public static DeviceGroup parseDeviceGroup(String devices, String controls, String events, String cameras,
                                          @NonNull String siteId, boolean requireRoom) {
        DeviceGroup result = new DeviceGroup();

        // Keyed by ref, so a later record with a repeated ref replaces the earlier one.
        Map<String, DeviceData> datas = new HashMap<String, DeviceData>();
        DeviceData data = null;

        Set<HubRoom> rooms = new HashSet<HubRoom>();

        // Devices and controls share this try block. A JSONException in the device payload also
        // skips control matching. One in the controls payload leaves the later control records
        // unmatched.
        try {
            JSONObject info = new JSONObject(devices);
            JSONArray list = info.getJSONArray("Devices");

            for (int i = 0; i < list.length(); i++) {
                JSONObject device = list.getJSONObject(i);
                data = parseDevice(device, requireRoom);

                if (data != null) {
                    datas.put(data.getId(), data);

                    String room = data.getRoom();

                    if (room != null && ! room.isEmpty()) {
                        rooms.add(new HubRoom(null, siteId, room, room));
                    }
                }
            }

            JSONObject dataController = new JSONObject(controls);
            JSONArray controlList = dataController.getJSONArray("Devices");

            for (int i = 0; i < controlList.length(); i++) {
                JSONObject device = controlList.getJSONObject(i);
                ControlGroup control = parseControlGroup(device);

                if (control != null) {
                    // A control record whose ref matches no parsed device is dropped, and a second
                    // record for the same ref replaces the first.
                    data = datas.get(control.getRef());

                    if (data != null) {
                        data.setControlGroup(control);
                    }
                }
            }

        } catch (JSONException ex) {
            Log.w(TAG, "Unable to parse JSON result data: " + devices, ex);
        }

        // Each event becomes a SCENE descriptor. A malformed event ends this loop but keeps the
        // scenes already added.
        try {
            JSONObject info = new JSONObject(events);
            JSONArray list = info.getJSONArray("Events");

            for (int i = 0; i < list.length(); i++) {
                JSONObject event = list.getJSONObject(i);
                SceneInfo scene = parseScene(event);

                if (scene != null) {
                    DeviceDescriptor sceneDevice = createDevice(siteId, scene.getId(), scene.getName(), null);
                    sceneDevice.setType(DeviceType.SCENE);
                    sceneDevice.setGroup(scene.getGroup());

                    result.addItem(sceneDevice);
                }
            }

        } catch (JSONException ex) {
            Log.w(TAG, "Unable to parse JSON event data: " + events, ex);
        }

        // Cameras are built directly rather than through createDevice, so they are not marked
        // ready; the pan/tilt flag travels in a CameraState.
        try {
            JSONObject info = new JSONObject(cameras);
            JSONArray list = info.getJSONArray("Cameras");

            for (int i = 0; i < list.length(); i++) {
                JSONObject camera = list.getJSONObject(i);
                CameraInfo cameraInfo = parseCamera(camera);

                if (cameraInfo != null) {
                    DeviceDescriptor cameraDevice = new DeviceDescriptor(siteId, cameraInfo.getId(),
                            cameraInfo.getName(), null);
                    cameraDevice.setType(DeviceType.CAMERA);

                    CameraState state = new CameraState();
                    state.setPanTiltSupported(cameraInfo.getSupportsPanTilt());
                    cameraInfo.setName(cameraInfo.getName());

                    cameraDevice.setState(state);

                    result.addItem(cameraDevice);
                }
            }

        } catch (JSONException ex) {
            Log.w(TAG, "Unable to parse JSON event data: " + events, ex);
        }

        Log.d(TAG, "Parsing returned device datas: " + datas.size());

        // Conversion runs only after controls were attached, so each descriptor can take its
        // ControlGroup's DeviceInfo list as channels.
        for (DeviceData device : datas.values()) {
            Log.v(TAG, "\t " + device);

            DeviceDescriptor target = buildDevice(device, siteId);
            ControlGroup control = device.getControlGroup();

            if (target != null) {
                if (control != null) {
                    target.setChannels(control.getControls());
                }

                result.addItem(target);
            }

        }

        // Rooms come only from device records parsed before any failure in the device payload.
        result.setRooms(rooms);

        return result;
    }
    
    /**
     * Runs only the device stage. No controls, events or cameras are read, so each DeviceData has
     * no ControlGroup, no descriptor gets channels, and no rooms are collected. A JSONException
     * keeps the records parsed before it.
     */
    @NonNull
    public static List<DeviceDescriptor> parseDevices(String devices, @NonNull String siteId, boolean requireRoom) {
        List<DeviceDescriptor> result = new ArrayList<DeviceDescriptor>();

        Map<String, DeviceData> datas = new HashMap<String, DeviceData>();
        DeviceData data = null;

        try {
            JSONObject info = new JSONObject(devices);
            JSONArray list = info.getJSONArray("Devices");

            for (int i = 0; i < list.length(); i++) {
                JSONObject device = list.getJSONObject(i);
                data = parseDevice(device, requireRoom);

                if (data != null) {
                    datas.put(data.getId(), data);
                }
            }

        } catch (JSONException ex) {
            Log.w(TAG, "Unable to parse JSON result data: " + devices, ex);
        }

        Log.d(TAG, "Parsing returned device datas: " + datas.size());

        for (DeviceData device : datas.values()) {
            Log.v(TAG, "\t " + device);

            DeviceDescriptor target = buildDevice(device, siteId);
            ControlGroup control = device.getControlGroup();

            if (target != null) {
                if (control != null) {
                    target.setChannels(control.getControls());
                }

                result.add(target);
            }

        }

        return result;
    }

    /**
     * Pair returned by resolveTypeInfo: the primary device type and the sensor subcategory.
     */
    static class TypeInfo {
        protected SensorType subCategory;
        protected DeviceType category;

        public TypeInfo(@NonNull DeviceType category, @NonNull SensorType subCategory) {
            this.category = category;
            this.subCategory = subCategory;
        }

    }

    /**
     * Intermediate record between parseDevice and buildDevice. Its type numbers are null when
     * Device_API was unsupported or not numeric. controlGroup is filled only by the matching step
     * in parseDeviceGroup.
     */
    static class DeviceData {
        protected Integer deviceApi;
        protected Integer deviceType;
        protected Integer deviceSubType;

        protected String id;
        protected String room;
        protected String name;
        protected String status;
        protected String statusImage;

        protected Double value;

        protected ControlGroup controlGroup;
        protected DeviceParser.Relationship relationship = null;

        /**
         * Starts empty, and getAssociatedDevices returns this list itself rather than a copy.
         */
        protected List<String> associatedDevices = new ArrayList<String>();

        public DeviceData(String id) {
            this.id = id;
        }

        public void addAssociatedDevice(@NonNull String id) {
            associatedDevices.add(id);
        }

        public List<String> getAssociatedDevices() {
            return associatedDevices;
        }

        @Nullable
        public ControlGroup getControlGroup() {
            return controlGroup;
        }

        @Nullable
        public Integer getDeviceSubType() {
            return deviceSubType;
        }

        @Nullable
        public Integer getDeviceType() {
            return deviceType;
        }

        public String getId() {
            return id;
        }

        @Nullable
        public String getName() {
            return name;
        }

        @Nullable
        public DeviceParser.Relationship getRelationship() {
            return relationship;
        }

        @Nullable
        public String getRoom() {
            return room;
        }

        @Nullable
        public String getStatus() {
            return status;
        }

        @Nullable
        public String getStatusImage() {
            return statusImage;
        }

        @Nullable
        public Double getValue() {
            return value;
        }

        public void setControlGroup(ControlGroup controlGroup) {
            this.controlGroup = controlGroup;
        }

        public void setDeviceApi(@Nullable Integer deviceApi) {
            this.deviceApi = deviceApi;
        }

        public void setDeviceSubType(@Nullable Integer deviceSubType) {
            this.deviceSubType = deviceSubType;
        }

        public void setDeviceType(@Nullable Integer deviceType) {
            this.deviceType = deviceType;
        }

        public void setName(@Nullable String name) {
            this.name = name;
        }

        public void setRelationship(@Nullable DeviceParser.Relationship relationship) {
            this.relationship = relationship;
        }

        public void setRoom(@Nullable String room) {
            this.room = room;
        }

        public void setStatus(@Nullable String status) {
            this.status = status;
        }

        /**
         * Used by the verbose log in the conversion loops; it omits status, image, relationship
         * and controls.
         */
        @NotNull
        @Override
        public String toString() {
            return "DeviceData{" +
                    "id='" + id + '\'' +
                    ", deviceApi='" + deviceApi + '\'' +
                    ", deviceType='" + deviceType + '\'' +
                    ", deviceSubType='" + deviceSubType + '\'' +
                    ", room='" + room + '\'' +
                    ", name='" + name + '\'' +
                    ", value=" + value +
                    ", associatedDevices=" + associatedDevices +
                    '}';
        }

        public void setStatusImage(@Nullable String statusImage) {
            this.statusImage = statusImage;
        }

        public void setValue(@Nullable Double value) {
            this.value = value;
        }
    }

    /**
     * Controls parsed from one control record, keyed by the ref of the device they attach to.
     * addControl appends to the mutable list.
     */
    static class ControlGroup {
        protected String ref;
        protected List<DeviceInfo> controls = new ArrayList<>();

        public ControlGroup(String ref) {
            this.ref = ref;
        }

        public List<DeviceInfo> getControls() {
            return controls;
        }

        public String getRef() {
            return ref;
        }

    }

    /**
     * Holds the three fields read by parseCamera until parseDeviceGroup builds the camera
     * descriptor.
     */
    static class CameraInfo {
        protected String id;
        protected String name;
        protected Boolean supportsPanTilt;

        public CameraInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Boolean getSupportsPanTilt() {
            return supportsPanTilt;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSupportsPanTilt(Boolean supportsPanTilt) {
            this.supportsPanTilt = supportsPanTilt;
        }
    }

    /**
     * Holds id, name and group read by parseScene until a SCENE descriptor is built.
     */
    static class SceneInfo {
        protected String id;
        protected String name;
        protected String group;

        public SceneInfo(String id) {
            this.id = id;
        }

        public String getGroup() {
            return group;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setGroup(String group) {
            this.group = group;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Only CHILD exists; any other relationship is represented by null.
     */
    enum Relationship {
        CHILD
    }

}
