package lemurproject.indri;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import opennlp.tools.stemmer.PorterStemmer;

/**
 * Stand-in for Indri's Java API, which no package registry serves. The index it opens is the TREC
 * text an index is built from: records <DOC><DOCNO>id</DOCNO> ... </DOC>, in one file or in all
 * the files of a folder. Everything is read in addIndex and only read afterwards, so one
 * environment may be shared across threads.
 */
public class QueryEnvironment {

	private static final Pattern DOC = Pattern.compile("<DOC>(.*?)</DOC>", Pattern.DOTALL);
	private static final Pattern DOCNO = Pattern.compile("<DOCNO>\\s*(.*?)\\s*</DOCNO>", Pattern.DOTALL);
	private PorterStemmer stemmer = new PorterStemmer();
	private ArrayList<DocumentVector> documents = new ArrayList<DocumentVector>();
	private HashMap<String, Integer> ids = new HashMap<String, Integer>();
	private HashMap<String, Long> documentFrequency = new HashMap<String, Long>();
	private HashMap<String, Long> termFrequency = new HashMap<String, Long>();
	private long totalTerms;

	/**
	 * Reads path, a file or a folder, and numbers its documents from 1 in the order read; a path
	 * that does not exist throws.
	 */
	public void addIndex(String path) throws Exception {
		read(new File(path));
	}
	private void read(File path) throws Exception {
		if (path.isDirectory()) {
			File[] files = path.listFiles();
			Arrays.sort(files);
			for (File file : files) {
				read(file);
			}
			return;
		}
		Matcher doc = DOC.matcher(new String(Files.readAllBytes(path.toPath()), StandardCharsets.UTF_8));
		while (doc.find()) {
			Matcher docno = DOCNO.matcher(doc.group(1));
			String name = docno.find() ? docno.group(1) : "";
			String text = docno.replaceFirst(" ").replaceAll("<[^>]*>", " ").toLowerCase();
			addDocument(name, text.split("[^\\p{L}\\p{Nd}]+"));
		}
	}
	private void addDocument(String docno, String[] words) {
		ArrayList<String> stems = new ArrayList<String>();
		HashMap<String, Integer> stemIndex = new HashMap<String, Integer>();
		ArrayList<Integer> positions = new ArrayList<Integer>();
		for (String word : words) {
			if (word.isEmpty())
				continue;
			String stem = stemTerm(word);
			Integer index = stemIndex.get(stem);
			if (index == null) {
				// Indexes count from 0 for the first stem met; Indri's own vectors keep index 0
				// for [OOV], which this stub never writes.
				index = stems.size();
				stemIndex.put(stem, index);
				stems.add(stem);
				documentFrequency.put(stem, documentFrequency.getOrDefault(stem, 0L) + 1);
			}
			positions.add(index);
			termFrequency.put(stem, termFrequency.getOrDefault(stem, 0L) + 1);
		}
		DocumentVector vector = new DocumentVector();
		vector.stems = stems.toArray(new String[0]);
		vector.positions = positions.stream().mapToInt(Integer::intValue).toArray();
		documents.add(vector);
		ids.put(docno, documents.size());
		totalTerms += vector.positions.length;
	}
	public long documentCount() {
		return documents.size();
	}
	public long documentCount(String stem) {
		return documentFrequency.getOrDefault(stem, 0L);
	}
	public long termCount() {
		return totalTerms;
	}
	public long termCount(String stem) {
		return termFrequency.getOrDefault(stem, 0L);
	}
	public int documentLength(int id) {
		return documents.get(id - 1).positions.length;
	}
	/**
	 * The ids of the given docnos in the order asked; a docno that is not in the index gives no id.
	 */
	public int[] documentIDsFromMetadata(String field, String[] values) {
		return Arrays.stream(values).filter(ids::containsKey).mapToInt(ids::get).toArray();
	}
	public DocumentVector[] documentVectors(int[] documentIDs) {
		DocumentVector[] vectors = new DocumentVector[documentIDs.length];
		for (int i = 0; i < documentIDs.length; i++) {
			vectors[i] = documents.get(documentIDs[i] - 1);
		}
		return vectors;
	}
	/**
	 * The Porter stem; the stemmer keeps state, so callers on several threads take turns.
	 */
	public synchronized String stemTerm(String word) {
		return stemmer.stem(word);
	}
}
