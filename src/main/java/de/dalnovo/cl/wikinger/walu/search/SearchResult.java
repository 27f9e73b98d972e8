package de.dalnovo.cl.wikinger.walu.search;

/**
 * One occurrence of a search string: its place in the searched text and the context shown in the
 * result list.
 */
public class SearchResult {

	private int		offset;
	private int		length;
	private String	context;
	private int		contextOffset;

	public SearchResult(int offset, int length, String context, int contextOffset) {
		this.offset = offset;
		this.length = length;
		this.context = context;
		this.contextOffset = contextOffset;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}

	/**
	 * The match with some text on each side, on one line.
	 */
	public String getContext() {
		return context;
	}

	/**
	 * Where the match starts in the context.
	 */
	public int getContextOffset() {
		return contextOffset;
	}
}
