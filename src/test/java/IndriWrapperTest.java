import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * IndriWrapper over the sample base index, as the programs without a working set build it:
 * 4 documents, 19 tokens; red, t, blue and boat are in 1 document, car, road, a and on in 2, the
 * in 3. So idf is L2 = log(4/2) for the first, L43 = log(4/3) for the second and 0 for the.
 */
class IndriWrapperTest {

	static final double L2 = Math.log(2), L43 = Math.log(4.0 / 3);
	IndriWrapper indri;

	IndriWrapperTest() throws Exception {
		indri = new IndriWrapper(ProgramsTest.env("sample/base.trec"), new HashMap<String, Integer>(), new HashMap<String, Integer>(), 0L);
	}
	Vector<String> parse(String text) {
		return indri.parseText(text);
	}
	static <T> HashMap<String, T> map(Map<String, T> entries) {
		return new HashMap<String, T>(entries);
	}

	@Test
	void cosines() throws Exception {
		// b1 "red car", b2 "a blue model t car on the road"
		double b1b2 = L43 * L43 / (Math.sqrt(L2 * L2 + L43 * L43) * Math.sqrt(3 * L2 * L2 + 4 * L43 * L43));
		// Only car is shared, so the dot product is L43 squared; the weighs 0, which leaves b2
		// three terms at L2 and four at L43.
		assertEquals(b1b2, indri.cosineBewtweenDocs(indri.documentVectorFromName("b1"), indri.documentVectorFromName("b2")), 1e-12);
		// Parsing lowercases Red, so red matches and the dot product is L2 squared.
		assertEquals(L2 * L2 / (Math.sqrt(L2 * L2 + L43 * L43) * Math.sqrt(2 * L2 * L2)),
				indri.cosineBewtweenParsedTexts(parse("Red car"), parse("red boat")), 1e-12);
		assertEquals(L2 / Math.sqrt(L2 * L2 + L43 * L43), indri.cosineBewtweenParsedTextAndTFIDF(parse("red car"), map(Map.of("red", 1.0))), 1e-12);
	}

	@Test
	void centroids() throws Exception {
		HashMap<String, Double> centroid = indri.getCentorid(new lemurproject.indri.DocumentVector[] {indri.documentVectorFromName("b1"), indri.documentVectorFromName("b3")});
		assertEquals(L2 / 2, centroid.get("red"), 1e-12);
		assertEquals(L43 / 2, centroid.get("road"), 1e-12);
		HashMap<String, ArrayList<Vector<String>>> stats = new HashMap<>();
		stats.put("001", new ArrayList<Vector<String>>(List.of(parse("red car"), parse("red boat"))));
		HashMap<String, Double> winners = indri.getCentoridOfWinners("001", stats);
		// The first entry weighs exp(-0.02) and the second exp(-0.01), normalised by their sum;
		// red, in both, keeps its full L2.
		double first = Math.exp(-0.02), second = Math.exp(-0.01);
		assertEquals(L2, winners.get("red"), 1e-12);
		assertEquals(L43 * first / (first + second), winners.get("car"), 1e-12);
		assertEquals(L2 * second / (first + second), winners.get("boat"), 1e-12);
	}

	@Test
	void fractions() throws Exception {
		// sky is not in the index: left out of the counts, kept in the length
		assertEquals(0.5, indri.fractionOfReferenceWordsInText(parse("red car red sky"), parse("red red")));
		assertEquals(0.25, indri.fractionOfNegaionOccurence(parse("the red car sky"), parse("red"), parse("the")));
	}

	@Test
	void lookUps() throws Exception {
		assertEquals(Map.of("the", 1, "road", 1, "is", 1, "long", 1), indri.getTFOfDocumet(indri.documentVectorFromName("b3")));
		assertEquals(19.0 / 4, indri.avgdl());
	}

	@Test
	void idfRules() throws Exception {
		assertEquals(L2, indri.idf("red"));
		// idf is log(N/(df+1)) and the diff adds to df: red's 1+1 gives log(4/3); sky, absent from
		// the index, stays 0.
		indri.setDfDiff(map(Map.of("red", 1, "sky", 5)));
		assertEquals(L43, indri.idf("red"));
		assertEquals(0.0, indri.idf("sky"));
	}

	@Test
	void parsingAndDroppedWords() throws Exception {
		assertEquals(List.of("rock", "n", "roll", "dont", "car"), parse("Rock-n-roll don't (car)"));
		assertEquals(Map.of("red", 2), indri.getTFOfText(parse("red sky red")));
		lemurproject.indri.DocumentVector n2 = ProgramsTest.env("sample/new.trec").documentVectors(new int[] {2})[0];
		assertEquals(Map.of("the", 1, "blue", 1), indri.getTFOfDocumet(n2));
	}

	@Test
	void emptyCosinesAndSmallStatistics() throws Exception {
		assertEquals(0.0, indri.cosineBewtweenParsedTexts(parse("sky"), parse("red")));
		assertEquals(0.0, indri.cosineBewtweenParsedTextAndTFIDF(new Vector<String>(), map(Map.of("red", 1.0))));
		assertEquals(0.0, indri.getVarTF(map(Map.of("a", 5))));
		// Population variance: mean 2, squared gaps 1 and 1, divided by 2.
		assertEquals(1.0, indri.getVarTF(map(Map.of("a", 1, "b", 3))));
		Vector<String> stops = parse("the a");
		// Stop tokens over the other tokens: all 3 are stops here, so MAX_VALUE; below, 1 stop of
		// 4 tokens gives 1/3.
		assertEquals(Integer.MAX_VALUE, indri.docFracStops(stops, map(Map.of("the", 2, "a", 1)), 3));
		assertEquals(1.0 / 3, indri.docFracStops(stops, map(Map.of("the", 1, "car", 3)), 4));
	}

	@Test
	void workingSetDeltas() throws Exception {
		// n1 "red car red road", n2 "the blue sky"; the new index has 3 documents
		LTRFeaturesWriter writer = new LTRFeaturesWriter("sample/base.trec", "sample/new.trec", "sample/ws.txt");
		assertEquals(1, writer.indri.dfDiff.get("red"));
		assertEquals(2, writer.indri.termDiff.get("red"));
		assertEquals(7, writer.termDiff(writer.workingSet));
		assertEquals(26, writer.indri.getTotalTermCount());
		// setTotalTerms replaces the delta, so setting the 7 already counted leaves 26.
		writer.indri.setTotalTerms(7);
		assertEquals(26, writer.indri.getTotalTermCount());
		assertEquals(7, writer.indri.getDocumentsNumber());
		// setDocCount adds instead: the 7 documents, base 4 plus all 3 of the new index, become
		// 10.
		writer.indri.setDocCount(3);
		assertEquals(10, writer.indri.getDocumentsNumber());
	}

	@Test
	void rankingScores() throws Exception {
		// a 2-token document holding red and car once, average length 4
		Vector<String> query = parse("red car");
		HashMap<String, Integer> tf = map(Map.of("red", 1, "car", 1));
		// k1 is 1.2 and b 0.75; 2/4 is the document length over the average.
		assertEquals((L2 + L43) * 2.2 / (1 + 1.2 * (0.25 + 0.75 * 2 / 4)), indri.bm25(query, tf, 4, 2), 1e-12);
		// Dirichlet with mu 1000, (tf + 1000·cf/19)/(2 + 1000) per term, averaged over the query;
		// red has cf 1, car 2.
		assertEquals((Math.log((1 + 1000.0 / 19) / 1002) + Math.log((1 + 2000.0 / 19) / 1002)) / 2, indri.lmirdir(query, tf, 2), 1e-12);
		assertEquals((Math.log(0.9 / 2 + 0.1 / 19) + Math.log(0.9 / 2 + 0.1 * 2 / 19)) / 2, indri.lmirjm(query, tf, 2), 1e-12);
	}
}
