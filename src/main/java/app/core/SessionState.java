/*
 * Mutable holder for a name, an item list, an enabled flag, a text and a count. The defaults are
 * null, an empty list, false, empty text and zero. getItems and setItems hand over the list
 * reference itself.
 */
package app.core;

import java.util.ArrayList;

public class SessionState
{

	private String name = null;
	private ArrayList items = new ArrayList();
	private boolean enabled = false;
	private String text = "";
	private int count = 0;

	public ArrayList getItems()
	{
		return items;
	}

	public void setCount(int count)
	{
		this.count = count;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public void setItems(ArrayList items)
	{
		this.items = items;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public String getText()
	{
		return text;
	}

	public int getCount()
	{
		return count;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

}
