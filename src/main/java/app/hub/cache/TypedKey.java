/*
 * Extends PairKey with a device type, so the same two strings under different types are different
 * keys.
 */
package app.hub.cache;

import app.core.model.DeviceType;

public class TypedKey extends PairKey
{
	protected DeviceType type;

	public TypedKey(String first, String second, DeviceType type)
	{
		super( first, second );
		this.type = type;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		// A PairKey is never equal to a TypedKey, in either direction, since both equals methods
		// compare classes.
		if ( o == null || TypedKey.class != o.getClass() )
		{
			return false;
		}
		if ( !super.equals( o ) )
		{
			return false;
		}
		TypedKey typedKey = (TypedKey) o;
		return type == typedKey.type;
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + (type != null ? type.hashCode() : 0);
		return result;
	}
}
