/*
 * Holds MIME parsing options and applies named configuration settings to them. In applyConfig, a
 * property with no value returns the current setting as a string, and a property with a value
 * stores it and returns an empty string. Keys not handled here go to the base class.
 */
package crypto;

import java.util.Random;
import java.util.Vector;

public final class MimeParserOptions extends SessionBase2 {
	private static Random random = new Random();
	private Vector parts = new Vector();
	private int maxParts;
	private boolean includeHeaders;
	private boolean requireVersionHeader;
	private boolean foldHeaders;
	private boolean dontQuoteBoundary;
	private boolean allowBlankLineBeforeHeaders;
	private boolean ignoreInvalidQp;
	private boolean autoJapaneseCharset;
	private boolean allowMissingBoundary;
	private boolean sanitizeFilename;
	private String tempFilePath;
	@Override
	protected final String applyConfig(ConfigProperty prop) {
		if (prop.matchesKey("TempFilePath")) {
			if (prop.valueless){return tempFilePath;}
			tempFilePath = Base64Codec.nullToEmpty(prop.value);
		} else if (prop.matchesKey("MaxParts")) {
			if (prop.valueless){return ""+maxParts;}
			int limit = prop.getInt();
			maxParts = limit;
			if (parts.size()>limit && limit!=-1) {parts.setSize(limit);}
		} else if (prop.matchesKey("IncludeHeaders")) {
			if (prop.valueless){return ""+includeHeaders;}
			includeHeaders = prop.getBoolean();
		} else if (prop.matchesKey("RequireVersionHeader")) {
			if (prop.valueless){return ""+requireVersionHeader;}
			requireVersionHeader = prop.getBoolean();
		} else if (prop.matchesKey("DontFoldHeaders")) {
			if (prop.valueless){return ""+foldHeaders;}
			foldHeaders = prop.getBoolean();
		} else if (prop.matchesKey("FoldHeaders")) {
			if (prop.valueless){return ""+!foldHeaders;}
			foldHeaders = !prop.getBoolean();
		} else if (prop.matchesKey("DontQuoteBoundary")) {
			if (prop.valueless){return ""+dontQuoteBoundary;}
			dontQuoteBoundary = prop.getBoolean();
		} else if (prop.matchesKey("AllowBlankLineBeforeHeaders")) {
			if (prop.valueless){return ""+allowBlankLineBeforeHeaders;}
			allowBlankLineBeforeHeaders = prop.getBoolean();
		} else if (prop.matchesKey("IgnoreInvalidQPEncoding")) {
			if (prop.valueless){return ""+ignoreInvalidQp;}
			ignoreInvalidQp = prop.getBoolean();
		} else if (prop.matchesKey("AutoJapaneseCharset")) {
			if (prop.valueless){return ""+autoJapaneseCharset;}
			autoJapaneseCharset = prop.getBoolean();
		} else if (prop.matchesKey("AllowMissingBoundary")) {
			if (prop.valueless){return ""+allowMissingBoundary;}
			allowMissingBoundary = prop.getBoolean();
		} else if (prop.matchesKey("SanitizeFilename")) {
			if (prop.valueless){return ""+sanitizeFilename;}
			sanitizeFilename = prop.getBoolean();
		} else {
			return super.applyConfig(prop);
		}
		return "";
	}
	public final boolean isSanitizeFilename(){return sanitizeFilename;}
	protected MimeParserOptions(){super(null);}
}
