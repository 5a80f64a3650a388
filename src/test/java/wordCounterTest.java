import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

public class wordCounterTest {
	wordCounter wc = new wordCounter();
	{
		wc.set("今日は東京でラーメンを食べた。");
		wc.set("東京のラーメンは、とても美味しい。カレーライスも好き");
	}

	@Test
	public void saveWritesTheRankedWords() throws Exception {
		File file = new File("words.txt");
		wc.save(file.getPath());
		String saved = Files.readString(file.toPath());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			wc.print();
		} finally {
			System.setOut(stdout);
		}
		assertEquals(out.toString("UTF-8"), saved);
		assertTrue(saved.startsWith("2\tラーメン\n2\t★東京\n"));
		// no spaces, punctuation or lone kana
		assertFalse(saved.matches("(?s).*\t(\\s*|[、。]|[ぁ-ん])\n.*"));
	}

	@Test
	public void toStringCutsByLengthCountAndTop() {
		assertEquals("(2)東京\n", wc.toString(0, 1, 0, true));
		String longer = wc.toString(1, 0, 0, true);
		assertTrue(longer.contains("(1)美味\n"));
		assertFalse(longer.contains("(1)好\n"));
		assertEquals(2, wc.toString(0, 0, 2, true).split("\n").length);
	}
}
