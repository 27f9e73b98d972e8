package de.dalnovo.cl.wikinger.walu.io;

import de.dalnovo.cl.wikinger.annotators.Classifiable;
import de.dalnovo.cl.wikinger.annotators.Tokenizer;
import de.dalnovo.cl.wikinger.walu.annotation.SemCatManagerDynamic;
import de.dalnovo.cl.wikinger.walu.annotation.SemanticAnnotation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * This class is called rich because it is more than just the source paragraph
 * text that should get labled. It has some extra information that will allow to
 * annotate it on the fly.
 */
public class WaluRichParagraph {

	private String paragraph;
	private Classifiable classifiables[] = null;
	private Tokenizer tokenizer = null;
	SemCatManagerDynamic dynaSemMgr = SemCatManagerDynamic.getInstance();

	private String paragraphID;
	private String segmentID;
	private String styleKey;
	private int offset;

	private ArrayList<SemanticAnnotation> annotList;

	/**
	 * this constructor initializes the paragraph together with an existing list
	 * of annotations.
	 * 
	 * @param paragraph
	 * @param poff
	 * @param paragraphID
	 * @param styleKey
	 * @param segmentID
	 * @param annotList
	 */
	public WaluRichParagraph(String paragraph, int poff, String paragraphID,
			String styleKey, String segmentID,
			ArrayList<SemanticAnnotation> annotList) {
		this.paragraph = paragraph;
		this.paragraphID = paragraphID;
		this.offset = poff;
		this.styleKey = styleKey;
		if (segmentID != null) {
			this.segmentID = segmentID;
		}
		this.annotList = annotList;

	}

	/**
	 * this constructor initializes the paragraph without annotations.
	 * 
	 * @param paragraph
	 * @param poff
	 * @param paragraphID
	 * @param styleKey
	 * @param segmentID
	 */
	public WaluRichParagraph(String paragraph, int poff, String paragraphID,
			String styleKey, String segmentID) {
		this.paragraph = paragraph;
		this.offset = poff;
		this.paragraphID = paragraphID;
		this.styleKey = styleKey;
		if (segmentID != null) {
			this.segmentID = segmentID;
		}
	}

	public String getSegmentID() {
		return this.segmentID;
	}

	public String getStyleKey() {
		return this.styleKey;
	}

	public String getParagraph() {
		return this.paragraph;
	}

	public void setParagraph(String paragraph) {
		this.paragraph = paragraph;
	}

	public ArrayList<SemanticAnnotation> getAnnotList() {
		return this.annotList;
	}

	public void addToAnnotList(SemanticAnnotation sema) {
		if (annotList == null) {
			annotList = new ArrayList<SemanticAnnotation>();
		}
		annotList.add(sema);

	}

	public void setAnnotList(ArrayList<SemanticAnnotation> annotList) {
		this.annotList = annotList;
	}
	

	public Classifiable[] getClassifiables() {
		return this.classifiables;
	}

	public int getOffset() {
		return this.offset;
	}

	public String getParagraphID() {
		return paragraphID;
	}

	public void createClassifiables(Tokenizer dynaTokenizer) {
		this.tokenizer = dynaTokenizer;

		// check paragraph before adding unnecessary classifiables
		if (this.paragraph.matches("^\\s*$")) {
			return;
		}

		// The tokenizer sees trimmed text, so the offset walk below skips leading whitespace to
		// stay aligned.
		String[] items = this.tokenizer.tokenizeIt(paragraph.trim());

		ArrayList<Classifiable> classifiableList = new ArrayList<Classifiable>(
				items.length);
		// One NONE placeholder object is shared by every token that has no annotation.
		SemanticAnnotation zeroAnnot = new SemanticAnnotation("",
				dynaSemMgr.getAnnotationType("NONE"),
				0, 0, "", "", false);

		/* if there is no annotation for this paragraph */
		if (this.annotList == null) {

			for (int i = 0; i < items.length; i++) {
				ArrayList<SemanticAnnotation> itemAnnotations = new ArrayList<SemanticAnnotation>();
				itemAnnotations.add(zeroAnnot);
				classifiableList.add(new Classifiable(items[i], itemAnnotations));
			}

			this.classifiables = classifiableList
					.toArray(new Classifiable[classifiableList.size()]);
			return;
		}

		// This sorts the list in place. It is the same list passed to the constructor or
		// setAnnotList.
		Collections.sort(this.annotList);

		/* move to first non-whitespace character */
		int charIndex = 0; // this is the charIndex.
		while (charIndex < paragraph.length()
				&& Character.isWhitespace(paragraph.charAt(charIndex)))
			charIndex++;

		int sortAnnotIndex = 0;
		// this is actually the current annotation group
		ArrayList<SemanticAnnotation> activeAnnotations = new ArrayList<SemanticAnnotation>();
		for (int i = 0; i < items.length; i++) { // the tokens
			// a new list per term, since the classifiable keeps it
			ArrayList<SemanticAnnotation> itemAnnotations = new ArrayList<SemanticAnnotation>();

			// add new annotations that start before the end of the current term
			for (; (sortAnnotIndex < this.annotList.size())
					&& (this.annotList.get(sortAnnotIndex).getOffset() < charIndex + items[i].length()); sortAnnotIndex++) {
				activeAnnotations.add(this.annotList.get(sortAnnotIndex));
			}

			// checks all annotations in the active group if they are still
			// active (remove if not), and adds it to itemAnnotations
			Iterator<SemanticAnnotation> iter = activeAnnotations.iterator();
			while (iter.hasNext()) {
				SemanticAnnotation sema = iter.next();
				// Annotation ends are exclusive. An annotation stops applying to tokens that start
				// at or after its end.
				if (sema.getEnd() <= charIndex)
					iter.remove();
				else
					itemAnnotations.add(sema);
			}

			// assertion..the annotation offsets out to match with the token
			charIndex += items[i].length();

			// move to next non-whitespace character
			while (charIndex < paragraph.length()
					&& Character.isWhitespace(paragraph.charAt(charIndex)))
				charIndex++;

			// There are no active annotation
			// this actually makes #ZeroCat not so great..
			if (itemAnnotations.size() == 0) {
				itemAnnotations.add(zeroAnnot);
			}

			classifiableList.add(new Classifiable(items[i], itemAnnotations));
		}

		this.classifiables = classifiableList
				.toArray(new Classifiable[classifiableList.size()]);
	}

	public void printIt() {
		// Prints nothing when the paragraph has no annotation list.
		if (this.annotList == null) {
			return;
		}

		if (classifiables == null) {
			System.out.println("\t\t::::::::wrp is null" + paragraph);
			return;
		}
		for (int i = 0; i < classifiables.length; i++) {
			System.out.print(classifiables[i].getText() + "\t");
			for (SemanticAnnotation sema : classifiables[i].getAnnotList()) {
				System.out.print(sema.getSemanticCategory().getName() + ";");
			}
			System.out.println();
		}
	}

	public void projectTokenizedLabels(List<String> labels, String annotatorID) {
		String zeroCat = "NONE";

		// The labels must have exactly one entry per classifiable, or the process exits.
		if (classifiables.length != labels.size()) {
			System.err
					.println("WRP - projectTokenizedLabels went totally wrong! dying now...");
			System.exit(1);
		}

		int tokenIndex = 0;
		/* labels is a List of Strings */
		int annotStarts = -1;
		int annotEnds = -1;

		// The walk assumes tokens appear in the paragraph in order, separated only by whitespace.
		// For "New York is" with labels LOC, LOC, NONE: token 0 opens span 0..3, token 1 extends
		// it to 0..8, and token 2 projects "New York" as LOC.
		for (int charIndex = 0; (charIndex < paragraph.length())
				&& (tokenIndex < labels.size()); charIndex++) {
			if (!Character.isWhitespace(paragraph.charAt(charIndex))) {
				/** THIS IS THE MIDDLE **/
				if (annotStarts != -1) {// check if flag is set
					/**
					 * Note that in the following projections into the
					 * paragraph, we also store up the annotation to the List of
					 * annotations, which is then used to set the annotations of
					 * the XMLConstruct object when needed.
					 */
					if (labels.get(tokenIndex).equalsIgnoreCase(zeroCat)) {
						annotProjected(1, dynaSemMgr
								.getAnnotationType((labels.get(tokenIndex - 1))),
								annotStarts, annotEnds, tokenIndex - 1, paragraph,
								annotatorID);
						annotStarts = -1;
					} else if (labels.get(tokenIndex).equals(
							labels.get(tokenIndex - 1))) {
						annotEnds = charIndex
								+ (classifiables[tokenIndex].getText().length());
					} else if (!labels.get(tokenIndex).equals(
							labels.get(tokenIndex - 1))) {
						annotProjected(2, dynaSemMgr
								.getAnnotationType(labels.get(tokenIndex - 1)),
								annotStarts, annotEnds, tokenIndex - 1, paragraph,
								annotatorID);
						annotStarts = charIndex;
						annotEnds = charIndex
								+ classifiables[tokenIndex].getText().length();
					}
				}
				/** BEGINNING **/
				else {
					if (!labels.get(tokenIndex).equalsIgnoreCase(zeroCat)) {
						/* this is a non zero cat */
						annotStarts = charIndex;
						annotEnds = charIndex
								+ classifiables[tokenIndex].getText().length();
					}
				}

				/** END **/
				if (tokenIndex + 1 == classifiables.length) { // check if end of
																// wrp
					if (annotStarts != -1) {
						annotProjected(3, dynaSemMgr
								.getAnnotationType(labels.get(tokenIndex)),
								annotStarts, annotEnds, tokenIndex, paragraph,
								annotatorID);
						annotStarts = -1;
					}
				}

				// One less than the token length, because the loop header adds the final step and
				// lands charIndex just past the token.
				charIndex += classifiables[tokenIndex].getText().length() - 1;
				tokenIndex++;
			}

		}
		// Exits when the walk ran out of paragraph text before reaching the last token.
		if (tokenIndex < this.classifiables.length - 1) {
			System.err.println("labelToParagraphProjection went totally wrong!");
			System.exit(1);
		}
		if (annotList != null)
			Collections.sort(annotList);
	}

	private void annotProjected(int callID, SemCatManagerDynamic.SemCat semCat, int annotStarts,
			int annotEnds, int tokenIndex, String paragraph, String annotatorID) {
		// Whitespace runs, such as line breaks inside the span, become single spaces in the
		// annotation text.
		SemanticAnnotation newAnnot = new SemanticAnnotation(
				paragraph.substring(annotStarts, annotEnds).replaceAll("\\s+",
						" "), semCat, annotStarts, annotEnds, null,
				annotatorID, false);
		this.addToAnnotList(newAnnot);
		Classifiable classifiable = this.classifiables[tokenIndex];
		ArrayList<SemanticAnnotation> classifiableAnnotList = classifiable.getAnnotList();

		// if this is a real annotation type addition
		// then purge #ZeroCat
		for (int i = 0; i < classifiableAnnotList.size(); i++) {
			SemanticAnnotation sema = classifiableAnnotList.get(i);
			if (sema.getSemanticCategory().getName()
					.equals("NONE")) {
				classifiableAnnotList.remove(sema);
				// Steps back after a removal so the element that shifted into slot i is not
				// skipped.
				i--;
			}
		}
		classifiableAnnotList.add(newAnnot);

		// sorting is slow, but after adding only one new element, we could
		// insert it more cleverly
		Collections.sort(classifiableAnnotList);
	}

	/**
	 * Add a set of annotations to an WaluRichParagraph, possibly skipping some
	 * if they overlapped with existing ones.
	 * 
	 * Annotations that are skipped are removed from the given list.
	 * 
	 * @param annotationsSortedByOffset
	 *            a list of annotations, sorted by offset (increasing)
	 * @param ignoreIfCompetingWithChecked
	 *            if true, don't add annotations that are already annotated by a
	 *            human
	 */
	public void addAutomaticAnnotations(
			ArrayList<SemanticAnnotation> annotationsSortedByOffset,
			String annotatorID, boolean ignoreIfCompetingWithChecked) {
		// we introduce a kind of meta classifier that detects whether words are
		// listed as subword of words.. we need this function in order to get
		// rid of those annotation.
		Collections.sort(annotationsSortedByOffset);

		// Stays at -1 when there is no annotList, so the scan below never reads it. It is fixed to
		// the original size, so annotations appended during this loop are never compared.
		int annotListPos = -1; // POSITION OF existing annotations in the ANNOT
								// LIST...
		if (annotList != null) {
			annotListPos = annotList.size() - 1;
		}
		// Iterates backwards so that remove(i) only shifts entries that were already visited.
		for (int i = annotationsSortedByOffset.size() - 1; i >= 0; i--) {

			boolean add = true;
			// check new list
			if (i < annotationsSortedByOffset.size() - 1 && i >= 0) {
				if (annotationsSortedByOffset.get(i).getSemanticCategory()
						.equals(annotationsSortedByOffset.get(i + 1)
								.getSemanticCategory())
						&& annotationsSortedByOffset.get(i).getOffset() >= annotationsSortedByOffset
								.get(i + 1).getOffset()) {
					add = false;
				}
			}
			// Drops an entry nested in the previous one of the same category with the same end.
			// For example, 10..20 is dropped after 5..20.
			if (add && i < annotationsSortedByOffset.size() && i >= 1) {
				if (annotationsSortedByOffset.get(i).getSemanticCategory()
						.equals(annotationsSortedByOffset.get(i - 1)
								.getSemanticCategory())
						&& annotationsSortedByOffset.get(i).getEnd() == annotationsSortedByOffset
								.get(i - 1).getEnd()
						&& annotationsSortedByOffset.get(i).getOffset() >= annotationsSortedByOffset
								.get(i - 1).getOffset()) {
					add = false;
				}
			}

			// existing list
			if (add) {
				// The backward scan assumes annotList is ordered by offset. It stops at the first
				// existing annotation that ends before the new one starts.
				for (int k = annotListPos; k >= 0
						&& annotList.get(k).getEnd() >= annotationsSortedByOffset
								.get(i).getOffset(); k--) {
					if (annotList.get(k).getOffset() > annotationsSortedByOffset
							.get(i).getEnd()) {
						// skip words which are behind this word, that way we do
						// not have to search through
						// all annotations again, for the next new annotation.
						annotListPos = k;
					} else {
						// A checked annotation with exactly the same span blocks the new one,
						// whatever its category.
						if (ignoreIfCompetingWithChecked
								&& annotList.get(k).isChecked()
								&& annotationsSortedByOffset.get(i).getOffset() == annotList
										.get(k).getOffset()
								&& annotationsSortedByOffset.get(i).getEnd() == annotList
										.get(k).getEnd()) {
							add = false;
						}
						// A checked annotation of the same category blocks a new overlapping one
						// that starts at or after it, or ends at or before it.
						if (ignoreIfCompetingWithChecked
								&& add
								&& annotList.get(k).isChecked()
								&& annotationsSortedByOffset
										.get(i)
										.getSemanticCategory()
										.equals(annotList.get(k)
												.getSemanticCategory())
								&& (annotationsSortedByOffset.get(i)
										.getOffset() >= annotList.get(k)
										.getOffset() || annotationsSortedByOffset
										.get(i).getEnd() <= annotList.get(k)
										.getEnd())) {
							add = false;
						}

					}
				}
			}
			if (add) {
				addToAnnotList(annotationsSortedByOffset.get(i));
			} else {
				annotationsSortedByOffset.remove(i);

			}
		}
	}
}
