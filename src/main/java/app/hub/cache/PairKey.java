/*
 * Value key of two nullable strings, equal only to an instance of exactly the same class holding
 * equal strings, with a matching hash.
 */
package app.hub.cache;

import java.util.Objects;

public class PairKey
{
	protected String first, second;

	public PairKey(String first, String second)
	{
		super();
		this.first = first;
		this.second = second;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if ( o == null || getClass() != o.getClass() )
		{
			return false;
		}
		PairKey pairKey = (PairKey) o;
		if ( !Objects.equals( first, pairKey.first ) )
		{
			return false;
		}
		return Objects.equals( second, pairKey.second );
	}

	@Override
	public int hashCode()
	{
		// For ("a", null) the hash is 97 * 31 + 0 = 3007.
		int result = first != null ? first.hashCode() : 0;
		result = 31 * result + (second != null ? second.hashCode() : 0);
		return result;
	}
}
