// Plain stand-in for the installer wizard host (com.installshield), which is not in this tree and not served.
package com.installshield.wizardx.panels;

/**
 * A field of a UserInputPanel. Types: 1 label, 2 text, 3 password, 4 file, 5 directory,
 * 6 radio list, 7 check list, 8 scrollable check list, 9 list, 10 drop down.
 */
public class UserInputField
{
	private String m_name;
	private int m_type;
	private String m_caption;
	private String m_value;
	private String m_validatorData = "";
	private UserInputFieldValidator[] m_validators = new UserInputFieldValidator[0];
	private UserInputFieldChoice[] m_choices = new UserInputFieldChoice[0];
	private boolean[] m_selected = new boolean[0];

	public UserInputField(String a_name, int a_type, String a_caption, String a_value)
	{
		m_name = a_name;
		m_type = a_type;
		m_caption = a_caption;
		m_value = a_value;
	}

	public String getName()
	{
		return m_name;
	}

	public int getType()
	{
		return m_type;
	}

	public String getCaption()
	{
		return m_caption;
	}

	/**
	 * 1 puts the caption above the value, anything else beside it.
	 */
	public int getCaptionLocation()
	{
		return 1;
	}

	/**
	 * Top, left, bottom and right space around the field.
	 */
	public String getInsets()
	{
		return "0,0,0,0";
	}

	public String getValue()
	{
		return m_value;
	}

	public void setValue(String a_value)
	{
		m_value = a_value;
	}

	public boolean isEditable()
	{
		return m_type != 1;
	}

	public boolean isList()
	{
		return m_type >= 6;
	}

	public boolean isMultiSelectList()
	{
		return m_type == 7 || m_type == 8;
	}

	public UserInputFieldChoice[] getChoices()
	{
		return m_choices;
	}

	public void setChoices(UserInputFieldChoice[] a_choices, int a_selected)
	{
		m_choices = a_choices;
		m_selected = new boolean[a_choices.length];
		m_selected[a_selected] = true;
	}

	public boolean isChoiceSelected(int a_index)
	{
		return m_selected[a_index];
	}

	public void setChoiceSelected(int a_index, boolean a_selected)
	{
		m_selected[a_index] = a_selected;
	}

	/**
	 * What the field's base validator checks: "int", "file", "dir" or nothing.
	 */
	public String getValidatorData()
	{
		return m_validatorData;
	}

	public UserInputFieldValidator[] getValidators()
	{
		return m_validators;
	}

	public void setValidators(String a_validatorData, UserInputFieldValidator[] a_validators)
	{
		m_validatorData = a_validatorData;
		m_validators = a_validators;
	}

	/**
	 * The value of a list is its selected choices' values, separated by commas.
	 */
	public String getResolvedValue()
	{
		if (!isList())
			return m_value;
		StringBuffer values = new StringBuffer();
		for (int i = 0; i < m_choices.length; i++)
		{
			if (m_selected[i])
				values.append(values.length() > 0 ? "," : "").append(m_choices[i].getValue());
		}
		return values.toString();
	}
}
