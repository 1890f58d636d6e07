package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.Test;

public class TextCodecTest {
	/** The table decoder, used where the platform lacks GB2312, reads gb2u.dat as Java decodes. */
	@Test
	public void tableDecoderAgreesWithGb2312ForSymbolsAndBothLevelsOfHanzi() throws Exception {
		TextCodec.loadTable(getClass().getResourceAsStream("/gb2u.dat"));
		String text = "Ab1，。“”ＡБ→① 中文啊齄";
		// decodeCustom is private and is invoked with a null receiver, which works only while it
		// stays static.
		Method decodeCustom = TextCodec.class.getDeclaredMethod("decodeCustom", byte[].class);
		decodeCustom.setAccessible(true);
		// The cast to Object passes the byte array as the one argument instead of spreading it as
		// the varargs array.
		assertEquals(text, decodeCustom.invoke(null, (Object) text.getBytes("GB2312")));
	}
}
