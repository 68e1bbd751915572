/*
 * Tests Settings against settings.xml in the working directory. Each test keeps the file's bytes
 * before it runs and writes them back after it, because saveSettings overwrites the file. One test
 * checks the values read, and checks that the styles and paths it sets survive a save and a
 * reload. The other checks that a file holding only defaultdir saves that value back.
 */
package ulb.fsa.tfe.fdepasse.MurmurViewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SettingsTest {
	/**
	 * A relative path, so the tests must run where the settings file lives.
	 */
	private final Path file = Paths.get("settings.xml");
	private byte[] shipped;

	@Before
	public void keepTheShippedFile() throws Exception {
		shipped = Files.readAllBytes(file);
	}

	@After
	public void restoreTheShippedFile() throws Exception {
		Files.write(file, shipped);
	}

	@Test
	public void settingsAreReadFromTheWorkingDirectoryAndSavedBackTheSame() {
		Settings settings = new Settings();
		assertEquals("stroke:black;fill:blue;stroke-width:20;opacity:1.0", settings.getDefaultPathStyle());
		assertEquals("stroke:black;fill:yellow;stroke-width:20;opacity:1.0", settings.getDefaultSelectedPathStyle());
		assertEquals("temp.svg", settings.getTempSVGFile());
		assertEquals(".", settings.getDefaultDirectory());
		assertArrayEquals(new String[] { "English" }, settings.getLanguages());
		assertArrayEquals(new String[] { "README.md" }, settings.getLanguageFiles());

		// setDPS and setDSPS take stroke, width, fill and opacity, and the styles list them as
		// stroke, fill, width, opacity; setPaths takes the directory first, then the temp SVG
		// file.
		settings.setDPS("red", "3", "green", "0.5");
		settings.setDSPS("white", "4", "pink", "0.0");
		settings.setPaths("maps", "other.svg");
		settings.saveSettings();
		Settings saved = new Settings();
		assertEquals("stroke:red;fill:green;stroke-width:3;opacity:0.5", saved.getDefaultPathStyle());
		assertEquals("stroke:white;fill:pink;stroke-width:4;opacity:0.0", saved.getDefaultSelectedPathStyle());
		assertEquals("other.svg", saved.getTempSVGFile());
		assertEquals("maps", saved.getDefaultDirectory());
		// The language lists are not touched by the setters and come back the same after the save.
		assertArrayEquals(new String[] { "English" }, saved.getLanguages());
		assertArrayEquals(new String[] { "README.md" }, saved.getLanguageFiles());
	}

	@Test
	public void aSettingsFileReadInPartIsSavedWithWhatWasRead() throws Exception {
		// A file with only defaultdir: saving it must keep that value.
		Files.write(file, "<settings><defaultdir>maps</defaultdir></settings>".getBytes());
		new Settings().saveSettings();
		assertEquals("maps", new Settings().getDefaultDirectory());
	}
}
