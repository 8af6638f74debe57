package geso.model;

/**
 * One row of a pick list with a tick box: the code, the name and whether it is ticked. resName is
 * the name as shown (it may carry colour).
 */
public class States
{
	private String code;
	private String name;
	private boolean selected;
	public CharSequence resName;

	public States(String code, String name, boolean selected)
	{
		this.code = code;
		this.name = name;
		this.selected = selected;
		// resName starts as the plain name. It can later be replaced by coloured text without
		// changing name.
		this.resName = name;
	}

	public String getCode()
	{
		return code;
	}

	public String getName()
	{
		return name;
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}
}
