/*
 * Holds one replaceable string key, set by the constructor or setter.
 */
package app.core;

public class KeyHolder
{

	private String key = null;

	public KeyHolder(String key)
	{
		this.key = key;
	}

	public String getKey()
	{
		return key;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

}
