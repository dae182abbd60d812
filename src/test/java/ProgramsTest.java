/*
 * Each test runs one program's entry point or worker on the sample data, writing into a fresh
 * temporary folder, and then checks which files were written and some of the values in them. The
 * helpers open an index from a path and read back output files that hold a Java-serialized map
 * from term to value, with each value stored as a decimal string.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lemurproject.indri.QueryEnvironment;

/**
 * One test a program, on the sample data that the README's commands use. The base index holds 4
 * documents and 19 tokens; the new index 3 documents, of which the working set lists n1 and n2.
 */
class ProgramsTest {

	/**
	 * JUnit gives each test its own empty folder, so written() sees only the outputs of the test
	 * that is running.
	 */
	@TempDir
	Path out;

	static QueryEnvironment env(String path) throws Exception {
		QueryEnvironment environment = new QueryEnvironment();
		environment.addIndex(path);
		return environment;
	}
	/**
	 * The cast is unchecked, so a file holding another type fails only when a value is used.
	 */
	static HashMap<String, String> read(Path file) throws Exception {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file.toFile()))) {
			return (HashMap<String, String>) in.readObject();
		}
	}
	/**
	 * A term that is not in the map gives null here, and parseDouble then throws a
	 * NullPointerException.
	 */
	static double value(Path file, String term) throws Exception {
		return Double.parseDouble(read(file).get(term));
	}
	/**
	 * Only the names of the entries directly under out are listed, so subfolders count as single
	 * entries.
	 */
	Set<String> written() {
		return Set.of(out.toFile().list());
	}

	@Test
	void ltrFeatures() throws Exception {
		LTRFeaturesWriter writer = new LTRFeaturesWriter("sample/base.trec", "sample/new.trec", "sample/ws.txt");
		// run() is called on the test thread, so every output file exists once the call returns.
		new LTRFeaturesWriter.FeatureWriter("001", writer.workingSet.get("001"), writer.indri, writer.baseEnv,
				writer.readStopWords("sample/stopwords.txt"), writer.readQueries("sample/queries.txt"), out.toString()).run();
		assertEquals(13, written().size());
		assertTrue(Files.readAllLines(out.resolve("docCoverQueryNum_001")).contains("n1 2"));
		assertTrue(Files.readAllLines(out.resolve("docLen_001")).contains("n1 4"));
		// red: df 1 in the base + 1 in the working set, car: 2 + 1; 4 + 3 documents
		String idf = Files.readAllLines(out.resolve("docIDF_001")).stream().filter(l -> l.startsWith("n1 ")).findFirst().get();
		// The idf appears to be log(N / (df + 1)): red gives log(7 / (2 + 1)) and car gives log(7
		// / (3 + 1)). substring(3) drops the leading "n1 ".
		assertEquals(Math.log(7.0 / 3) + Math.log(7.0 / 4), Double.parseDouble(idf.substring(3)), 1e-12);
	}

	@Test
	void paragraphs() throws Exception {
		String query = PrepareTFIDFVectorsParagraphs.readQueries("sample/queries.txt").get(0);
		IndriWrapper indri = new IndriWrapper(env("sample/base.trec"), new HashMap<String, Integer>(), new HashMap<String, Integer>(), 0L);
		// The paragraph folder and the output folder are both keyed by the first query read from
		// the queries file.
		new PrepareTFIDFVectorsParagraphs.Vectorizer("sample/paragraphs/" + query, out.toString(), query, indri).run();
		// "red" twice, in 1 of 4 documents
		assertEquals(2 * Math.log(4.0 / 2), value(out.resolve("red_car/0/0"), "red"), 1e-12);
		assertTrue(Files.exists(out.resolve("red_car/1/1")));
	}

	@Test
	void referenceDocs() throws Exception {
		PrepareTFIDFVectorsReferenceDocs.main(new String[] {"sample/base.trec", "sample/reference.tsv", out.toString()});
		assertEquals(Set.of("r1", "r2"), written());
	}

	@Test
	void sentences() throws Exception {
		PrepareTFIDFVectorsSentences.main(new String[] {"sample/base.trec", "sample/new.trec", "sample/sentences.tsv", out.toString(), "sample/ws.txt"});
		assertEquals(Set.of("b1_0", "b2_3"), written());
		// With 7 documents and red in 2 of them, log(7 / (2 + 1)) is the idf for one occurrence.
		assertEquals(Math.log(7.0 / 3), value(out.resolve("b1_0"), "red"), 1e-12);
	}

	@Test
	void sentencesCompetition() throws Exception {
		PrepareTFIDFVectorsSentencesCompetition.main(new String[] {"sample/base.trec", "sample/competition.tsv", out.toString()});
		// Output names join the document and the sentence number with "**" instead of "_".
		assertEquals(Set.of("b1**0", "b2**3"), written());
	}

	@Test
	void summaries() throws Exception {
		PrepareTFIDFVectorsSummaries.main(new String[] {"sample/base.trec", "sample/names.txt", "sample/summaries.txt", out.toString()});
		assertEquals(Set.of("red", "car", "the", "a", "blue", "boat"), read(out.resolve("s1")).keySet());
		assertEquals(Set.of("long", "road", "the"), read(out.resolve("s2")).keySet());
	}

	@Test
	void summaryText() throws Exception {
		PrepareTFIDFVectorsSummaryText.main(new String[] {"sample/base.trec", "sample/summary_sentences.tsv", "sample/summaries.txt", out.toString()});
		assertEquals(Set.of("b1_0_0", "b1_1_1"), written());
		assertTrue(read(out.resolve("b1_1_1")).containsKey("long"));
	}

	@Test
	void workingSet() throws Exception {
		PrepareTFIDFVectorsWS.main(new String[] {"sample/new.trec", "sample/ws.txt", out.toString()});
		assertEquals(Set.of("n1", "n2"), written());
		// red occurs twice in n1 and in 1 of the 3 new documents, so 2 × log(3 / (1 + 1)).
		assertEquals(2 * Math.log(3.0 / 2), value(out.resolve("n1"), "red"), 1e-12);
	}
}
