package zalvaza.MPlayer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import unnamed.TextCodec;

public final class LangLoader {
	private static String langText = null;
	public static String audioExtensions = ",.mp3,.wav,.mid,.amr,.wma,.aac";
	public static String videoExtensions = ",.3gp,.mp4,.mpg";
	public static String imageExtensions = ",.jpg,.png,.gif";
	public static String textExtensions = ",.txt";

	/**
	 * Skips the 2-byte header and decodes the rest as UTF-16LE; false on any read or decode error.
	 */
	public static boolean loadLanguage(InputStream stream) {
		try {
			stream.skip(2);	//ignore header
			// Reads to the end of the resource.
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; (n = stream.read(buffer)) > 0;)
				all.write(buffer, 0, n);
			stream.close();
			
			String text = TextCodec.decodeUtf16Le(all.toByteArray());

			int lastP = 0;
			int p = 0;
			String line = null;
			// p stops one char before each "\n", dropping the "\r" of CRLF lines; text after the
			// last "\n" is not kept.
			while ((p = text.indexOf("\n", lastP + 1) - 1) >= 0) {
				line = text.substring(lastP, p);
				// langText starts as null, so the first concatenation adds the text "null" in
				// front of line 1.
				langText += line + "\n";
				lastP = p + 2;
				if (lastP <= 0)
					return true;
			}			
			return true;
		} catch (Exception e) {
			System.out.println("ERROR!");
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Fetch translated text by string id.
	 * 
	 * @param index string id
	 * @param resolve_SysProps whether or not to fill in system property placeholders
	 * @return translated string
	 */
	public static String getStringResolved(int index, boolean resolve_SysProps) {
		String seqText = null;
        seqText="000" + index;
        // Id padded to 3 digits: 212 becomes "212" and 20 becomes "020"; the first digit picks the
        // "[n" section, the other two the key.
        seqText = seqText.substring(seqText.length() - 3);	//max 3-digit

		String sectionIndex = "[" + seqText.substring(0,1) + "\n";
		int section = langText.indexOf(sectionIndex);
		if (section < 0)
            return "";
		
        String needle = "\n" + seqText.substring(1) + ":";
		// Looks for "12:" at a line start after the section header and before the next one; a
		// key missing there gives "".
		int posTag = langText.indexOf(needle, section);
		int nextSection = langText.indexOf("\n[", section);
		if (posTag < 0 || (nextSection >= 0 && posTag > nextSection))
			return "";
		posTag += needle.length();
		int posEnd = langText.indexOf("\n", posTag);

		String result = langText.substring(posTag, posEnd);
		// The file stores line breaks as the two characters \n.
		result = replaceToken("\\n", "\n", result);  //unescape newline in the StringText
		if (resolve_SysProps){
			String pp;
			pp= System.getProperty("microedition.io.file.FileConnection.version");
			if (pp==null) pp="NO :(";
			result=replaceToken("%FSAPI%", pp, result );
			pp= System.getProperty("microedition.media.version");
			if (pp==null) pp="NO :(";
			result=replaceToken("%MMAPI%", pp, result );
			result=replaceToken("%PLATFORM%",System.getProperty("microedition.platform"), result );
		}
		return result;
	}

	public static String getString(int val){
		return getStringResolved(val,false);
	}

	/**
	 * Replaces every match; a null input or replacement returns a marked error string in place of
	 * replacing.
	 */
	private static String replaceToken(String needle, String rep, String hay) {
		if (hay == null)
			return hay + "\n\n[err#1 by Langs]";
		if (rep == null)
			return hay + "\n\n[err#3 by Langs]";
		StringBuffer result = new StringBuffer();
		int pos;
		while ((pos = hay.indexOf(needle)) != -1) {
			result.append(hay.substring(0, pos) + rep);
			hay = hay.substring(pos + needle.length());
		}
		result.append(hay);
		return result.toString();
	}

	/**
	 * Splits on commas into exactly count slots; slots past the last field stay null.
	 */
	public static String[] splitCsv(String text, int count) {
		int pos1 = 0;
		String[] result = new String[count];
		int itor = 0;
		while (true){
			// The search starts at pos1, so an empty field gives an empty slot; e.g. ",a,b" gives
			// "", "a" and "b".
			int pos2 = text.indexOf(",", pos1);
			if (pos2 == -1)
				pos2 = text.length();
			result[itor] = text.substring(pos1, pos2);

			pos1 = pos2 + 1;
			itor++;
			if (itor >= count || pos1 <= -1 || pos1 >= text.length())
				break;
		}
		return result;
	}
}
