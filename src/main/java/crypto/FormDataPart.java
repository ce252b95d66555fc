/*
 * A MIME part preset to the "form-data" content disposition. The public constructor passes empty
 * strings, so it attaches no file and sets no name. A non-empty path makes the private constructor
 * attach that file and record its base name as the file name.
 */
package crypto;

import java.io.ByteArrayInputStream;
import java.io.File;

/**********************************************************************************************************************/
/*                                                       FORM-DATA PART                                               */
/**********************************************************************************************************************/

public final class FormDataPart extends MimePart
{
	private ByteArrayInputStream body = null;
	private String fieldName = "";
	

	public FormDataPart()
	{
		this("", "");
	}

	
	private FormDataPart(String name, String fullPath)
	{
		if(fullPath.length() > 0)
		{
			attachFile(fullPath);
			setFileName(new File(fullPath).getName());
			setContentDisposition("form-data");
		}
	
		if(name.length() > 0)
			setName(name);
		
		// Set unconditionally, so the disposition is form-data even when no file is attached.
		setContentDisposition("form-data");
	}


	@Override public final Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}

}
