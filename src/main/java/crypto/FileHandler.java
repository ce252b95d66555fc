/*
 * Supplies file and socket hooks: openTruncated deletes any existing file of that name and opens a
 * read-write RandomAccessFile on it, so when the delete succeeds the caller gets an empty file;
 * the two buffer-size setters do nothing.
 */
package crypto;

public final class FileHandler implements IoConfig
{
	/**
	 * Numeric suffix appended to a file name when an existing file is renamed aside; static, so
	 * one sequence is shared by all instances.
	 */
	static int rollCounter = 0;
	
	@Override
	public final java.io.RandomAccessFile openTruncated(String fileName) throws java.io.IOException
	{
		java.io.RandomAccessFile file = null;
		java.io.File file2 = new java.io.File(fileName);
		long file2Length = 0;

		// The length is always zero, so an existing file is simply replaced
		if (file2Length == 0)
		{
			if (file2.exists())
			{
				file2.delete();
			}
		
			file = new java.io.RandomAccessFile(fileName, "rw");
		}
		else
		{
			if (file2.exists())
			{
				java.io.File file3 = new java.io.File(fileName + (rollCounter++));
				file2.renameTo(file3);
				java.io.FileInputStream file4 = new java.io.FileInputStream(file3);
				java.io.FileOutputStream file5 = new java.io.FileOutputStream(fileName);
				byte[] bytes = new byte[4096];
				boolean value1;
				
				do
				{
					int length = file4.read(bytes);
		
					if (length == -1)
					{
						break;
					}
		
					long length2 = file2Length + length;
					value1 = (length2 >= 0);
					file5.write(bytes, 0, (int)((value1) ? file2Length : length));
				}
				while (!value1);
		
				file5.close();
				file4.close();
				file3.delete();
			}
		
			file = new java.io.RandomAccessFile(fileName, "rw");
			file.seek(0);
		}
		
		return file;
	}
	

	@Override
	public final void setReceiveBufferSize(java.net.Socket socket, int size) {}

	@Override
	public final void setSendBufferSize(java.net.Socket socket, int size) {}
}
