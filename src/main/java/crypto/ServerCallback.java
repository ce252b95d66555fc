/*
 * Declares the events a server reports to its listener: start and stop, status and message
 * reports, data blocks, entries, events, traces, records, field sets, parts, checks, notices,
 * error codes and close status. The boolean[] Cancel parameters are arrays, so a handler can write
 * a value back into them for the caller to read after the call.
 */
package crypto;

public interface ServerCallback {

    void onStart();

    void onStatus(int Status);

    void onMessage(int Status, String Response);

    void onDataBlock(int Status, String Caption, String Body, long EntityTag, int SequenceNumber, byte[] EncodedData, boolean[] Cancel);

    void onEntry(int Status, String MessageId, String FromAddress, String ToAddress, String Subject, String[] CC, String LocalFile, long EntryId, boolean[] Cancel);

    void onEvent(int Status, String SenderId, String Subject, boolean Urgent);

    void onTrace(String SenderId, int MessageLength, String MessageText);

    void onRecord(String ResourceId, String FeedId, String Category, int Position, String Value);

    void onFields(String CoverBackImage, String CoverFrontImage, String ImageDirectory, String ImageExtension, int ImageWidth, String ImageDescription, String AuthorImage, String AuthorName, String AuthorUrl, String LocalFile);

    void onPart(String PartType, String PartData, String SessionType, String BookId, boolean[] Cancel);

    void onCheck(String SourceId, String SequenceId, boolean[] Cancel);

    void onStop();

    void onNotice(int EntryId, String FeedXml);

    void onErrorCode(int Scheme, String Certificate);

    void onCloseStatus(int Status, String Path);
}
