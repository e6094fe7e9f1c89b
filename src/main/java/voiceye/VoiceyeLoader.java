package voiceye;

import com.quadebex.viewer.report.preview.UbiViewer;

import java.util.ArrayList;
import java.util.List;

/**
 * The bridge to the voice-code vendor library (UbiViewer.isVoiceye, voiceyeClassName). Stand-in:
 * the vendor encoder is not here, so the loader only collects the document's text and the text
 * of the voice-target items; prepareCode makes no code image and returns false, so no voice
 * code is drawn.
 */
public class VoiceyeLoader {

	private final UbiViewer viewer;
	private String textData = "";
	private final List<String> texts = new ArrayList<String>();

	public VoiceyeLoader(UbiViewer viewer) {
		this.viewer = viewer;
	}

	public void load(String textData) {
		// null becomes "", so textData is never null.
		this.textData = textData == null ? "" : textData;
	}

	public void addText(int x, int y, int width, int height, String fontId, String text) {
		// Only the text is kept. Position, size and font id go unused.
		texts.add(text);
	}

	public boolean prepareCode(int pageCount, int pageNumber, String fileName) {
		return false;
	}
}
