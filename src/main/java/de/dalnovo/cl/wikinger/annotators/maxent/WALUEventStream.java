/*
 * Feeds maximum-entropy training by turning paragraphs from an IWaRPStream into OpenNLP events.
 * hasNext pulls paragraphs until one yields events and buffers them, and next hands them out one
 * at a time through the index ei. Gold outcomes for the whole paragraph are computed before any
 * context is built and are passed to the context generator, with checked annotations allowed.
 */
package de.dalnovo.cl.wikinger.annotators.maxent;

import de.dalnovo.cl.wikinger.annotators.Classifiable;
import de.dalnovo.cl.wikinger.walu.annotation.SemanticAnnotation;
import de.dalnovo.cl.wikinger.walu.io.IWaRPStream;
import de.dalnovo.cl.wikinger.walu.io.WaluRichParagraph;

import java.util.ArrayList;
import java.util.HashSet;

import opennlp.model.Event;
import opennlp.model.EventStream;

public class WALUEventStream implements EventStream {

	private IWaRPStream ds;

	private WALUContextGenerator cgen;

	/**
	 * getOutcomes and getEvents treat a null set, as passed by the three-argument constructor, as
	 * accepting every category.
	 */
	private HashSet<String> semCatSet;

	private HashSet<String> lowerLevelSemCatSet;
	
	/**
	 * Outcome label for tokens without an assignable category and for annotations whose category
	 * lies outside semCatSet.
	 */
	private String zeroCat;
	
	private WaluRichParagraph wrp = null;

	private Event[] events = null;

	private int ei = 0;

	public WALUEventStream(IWaRPStream ds, WALUContextGenerator cgen, String zeroCat) {
		this(ds, cgen, null, null, zeroCat);
	}

	public WALUEventStream(IWaRPStream ds, WALUContextGenerator cgen, HashSet<String> semCatSet,
			HashSet<String> lowerLevelSemCatSet, String zeroCat) {
		this.ds = ds;
		this.zeroCat = zeroCat;
		this.cgen = cgen;
		this.semCatSet = semCatSet;
		this.lowerLevelSemCatSet = lowerLevelSemCatSet;
	}

	public Event next()
	{
		if (hasNext())
		{
			return events[ei++];
		} else
		{
			return null;
		}
	}

	public boolean hasNext()
	{
		// Refills only when the buffer is missing or used up, so repeated hasNext calls without
		// next do not skip events.
		if (events == null || ei == events.length)
		{
			events = null;
			ei = 0;
			// read paragraphs until one yields events
			while (ds.hasNext() && events == null)
			{
				wrp = ds.nextToken();
				events = getEvents();
			}
		}
		return events != null;
	}

	private String[] getOutcomes(Classifiable cla[]) {

		String[] outcomes = new String[cla.length];

		for (int i = 0; i < outcomes.length; i++) {

			// by default each classifiable is not annotated 
			outcomes[i] = zeroCat;

			ArrayList<SemanticAnnotation> annotList = cla[i].getAnnotList();

			// find out if the current classifiable is annotated with a semantic category that can be assigned
			for (int j = 0; j < annotList.size(); j++) {

				String semCat = annotList.get(j).getSemanticCategory().getName();

				// The first annotation in an allowed category wins. A token annotated with A
				// (outside semCatSet) and then B (inside) gets outcome B.
				if (semCatSet == null || semCatSet.contains(semCat)) {
					outcomes[i] = semCat;
					break;
				}
			}
		}

		return outcomes;
	}

	private Event[] getEvents() {

		ArrayList<Event> el = new ArrayList<Event>();
		Classifiable[] cla = wrp.getClassifiables();

		if (cla != null) {

			// the outcome of each classifiable
			String[] outcomes = getOutcomes(cla);

			for (int i = 0; i < cla.length; i++) {

				String[] context = cgen.getContext(i, cla, outcomes, wrp, semCatSet, lowerLevelSemCatSet, true);

				// one event per annotation; categories outside semCatSet become zeroCat events
				ArrayList<SemanticAnnotation> currentAnnotList = cla[i].getAnnotList();
				// All events of a token share one context array, and a token with no annotations
				// adds no event at all.
				for(int j=0; j<currentAnnotList.size(); j++){

					String currentSemCatName = currentAnnotList.get(j).getSemanticCategory().getName();
					if (semCatSet == null || semCatSet.contains(currentSemCatName)) {

						el.add(new Event(currentSemCatName, context));
					}
					else {

						el.add(new Event(zeroCat, context));
					}
				}
			}
		}

		if (el.size() > 0) {

			return el.toArray(new Event[el.size()]);

		} else {

			return null;
		}
	}
}
