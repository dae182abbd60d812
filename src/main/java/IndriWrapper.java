/*
 * Computes term statistics, TF-IDF vectors, cosine similarities, centroids and ranking scores
 * (BM25 and two smoothed language models) for indexed documents and for raw text, all backed by
 * one Indri QueryEnvironment. Raw text goes through parseText into stemmed tokens. getTFOfText or
 * getTFOfDocumet then turn tokens into term counts, dropping terms no index document contains. idf
 * and calculateCorpusProbability combine index counts with the dfDiff, termDiff, documentsNumber
 * and totalTerms fields, so those must be set before any score is computed. avgdl also overwrites
 * totalTerms, so the order of calls changes later language-model results.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import lemurproject.indri.DocumentVector;
import lemurproject.indri.QueryEnvironment;

public class IndriWrapper {

	private QueryEnvironment environment;
	/**
	 * N in idf; starts at the index's document count and grows only through setDocCount.
	 */
	private long documentsNumber;
	/**
	 * Denominator of corpus probability; stays 0 until the four-argument constructor,
	 * setTotalTerms or avgdl assigns it.
	 */
	private long totalTerms;
	/**
	 * Per-term offsets added to the index document frequency in idf; must be non-null before idf
	 * runs.
	 */
	HashMap<String, Integer> dfDiff;
	/**
	 * Per-term offsets added to index occurrence counts in calculateCorpusProbability; must be
	 * non-null before that runs.
	 */
	HashMap<String, Integer> termDiff;
	
	public long getTotalTermCount() {
		return this.totalTerms;
	}

	public long getDocumentsNumber() {
		return this.documentsNumber;
	}

	/**
	 * Shifts the collection size by termCountDiff, e.g. an index termCount of 10,000 with a diff
	 * of 250 gives totalTerms 10,250.
	 */
	IndriWrapper(QueryEnvironment environment, HashMap<String, Integer> dfDiff, HashMap<String, Integer> termDiff, long termCountDiff) throws Exception {
		super();
		this.environment = environment;
		this.documentsNumber = this.environment.documentCount();
		this.dfDiff = dfDiff;
		this.totalTerms = this.environment.termCount()+termCountDiff;
		this.termDiff = termDiff;
	}
	/**
	 * Leaves dfDiff and termDiff null and totalTerms 0, so the setters are needed before idf or
	 * language-model scoring.
	 */
	IndriWrapper(QueryEnvironment environment) throws Exception {
		super();
		this.environment = environment;
		this.documentsNumber = this.environment.documentCount();
	}
	public void setDfDiff(HashMap<String, Integer> dfDiff) {
		this.dfDiff = dfDiff;
	}
	public void setTermDiff(HashMap<String, Integer> termDiff) {
		this.termDiff = termDiff;
	}
	/**
	 * Re-reads termCount from the index on every call, so each diff replaces the previous one
	 * instead of stacking on it.
	 */
	public void setTotalTerms(long termCountDiff) {
		try {
			this.totalTerms = environment.termCount()+termCountDiff;
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}
	/**
	 * Unlike setTotalTerms this accumulates, so two calls with 5 raise the count by 10.
	 */
	public void setDocCount(long addedDocuments) {
		try {
			this.documentsNumber += addedDocuments;
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}
	/**
	 * Each entry of positions indexes into stems, so counting stems[position] gives term
	 * frequency, e.g. positions [1,2,1] over stems [x,"cat","dog"] gives cat 2, dog 1.
	 */
	HashMap<String, Integer> getTFOfDocumet(DocumentVector parsedDocument) throws Exception{
		HashMap<String, Integer> docTF = new HashMap<String, Integer> ();
		String[] documentStems = parsedDocument.stems;
		int[] documentPositions = parsedDocument.positions;
		for (int termPosition : documentPositions) {
			// The index is queried once per occurrence, so a repeated term is looked up again each
			// time.
			if(environment.documentCount(documentStems[termPosition])==0)
				continue; //for words not recognized in dictionary
			Integer termTF = docTF.getOrDefault(documentStems[termPosition], 0);
			termTF++;
			docTF.put(documentStems[termPosition], termTF);
		}
		return docTF;
	}
	/**
	 * Same counting as getTFOfDocumet but over tokens already stemmed, such as the output of
	 * parseText.
	 */
	HashMap<String, Integer> getTFOfText(Vector<String> parsedText) throws Exception{
		HashMap<String, Integer> docTF = new HashMap<String, Integer> ();
		for (String term : parsedText) {
			if(environment.documentCount(term)==0)
				continue; //for words not recognized in dictionary
			Integer termTF = docTF.getOrDefault(term, 0);
			termTF++;
			docTF.put(term, termTF);
		}
		return docTF;
	}
	DocumentVector documentVectorFromName(String docName) throws Exception {
			String[] names = new String[1];
			names[0] = docName;
			// Resolves the name through the "docno" metadata field and returns the vector of the
			// first matching id.
			return environment.documentVectors(environment.documentIDsFromMetadata("docno", names))[0];
	}
	HashMap<String, Double> getTFIDFOfText(Vector<String> parsedText) throws Exception{
		HashMap<String, Double> docTFIDF = new HashMap<String, Double> ();
		HashMap<String, Integer> docTF = getTFOfText(parsedText);
		Set<String> setOfterms = docTF.keySet();
		for (String term : setOfterms) {
			docTFIDF.put(term, getTFIDFOfTerm(term, docTF.get(term)));
		}
		return docTFIDF;
	}
	/**
	 * Example: tf 3 with idf ln(1000/(9+1)) = ln 100 ≈ 4.61 gives about 13.8.
	 */
	double getTFIDFOfTerm(String term, int tf) throws Exception{
		return tf*idf(term);
	}
	HashMap<String, Double> getTFIDFOfDocumet(DocumentVector parsedDocument) throws Exception{
		HashMap<String, Double> docTFIDF = new HashMap<String, Double> ();
		HashMap<String, Integer> docTF = getTFOfDocumet(parsedDocument);
		Set<String> setOfterms = docTF.keySet();
		for (String term : setOfterms) {
			docTFIDF.put(term, getTFIDFOfTerm(term, docTF.get(term)));
		}
		return docTFIDF;
	}
	/**
	 * The dot product only needs doc1's terms, since any term missing from doc1 adds zero; doc2's
	 * norm needs its own loop. Example: x={a:1,b:2}, y={a:3} gives 3/(√5·3) ≈ 0.447.
	 */
	double cosineSimilarity(HashMap<String, Double> doc1TFIDF, HashMap<String, Double> doc2TFIDF) {
		double sumxy = 0;
		double sumxx = 0;
		double sumyy = 0;
		//oservation: x is doc 1, y is doc 2
		Set<String> setOfterms = doc1TFIDF.keySet();
		for (String term : setOfterms) {
			double tfidf1 = doc1TFIDF.get(term);
			double tfidf2 = doc2TFIDF.getOrDefault(term,0.0);
			sumxy+=tfidf1*tfidf2;
			sumxx+=tfidf1*tfidf1;
		}
		
		setOfterms = doc2TFIDF.keySet();
		for (String term : setOfterms) {
			double tfidf2 = doc2TFIDF.get(term);
			sumyy+=tfidf2*tfidf2;
		}
		double denominator = Math.sqrt(sumyy)*Math.sqrt(sumxx);
		// Either vector is empty or all its weights are zero, for example every term has idf 0;
		// returning 0 avoids dividing by zero.
		if(denominator == 0) {
			return 0.0; //probably very short text
		}
		return sumxy/denominator;
	}
	double cosineBewtweenDocs(DocumentVector doc1, DocumentVector doc2) throws Exception {
		try{
			HashMap<String, Double> doc1TFIDF = getTFIDFOfDocumet(doc1);
			HashMap<String, Double> doc2TFIDF = getTFIDFOfDocumet(doc2);
			return cosineSimilarity(doc1TFIDF, doc2TFIDF);
		}
		catch(Exception e) {
			// The message is printed and the exception rethrown, so callers still see the failure.
			System.out.println("problem with TFIDF calculation");
			throw e;
		}
	}
	/**
	 * Characters replaced by a space split words, while deleted characters join their neighbours,
	 * so "don't" becomes "dont" and "(a)" becomes "a".
	 */
	Vector<String> parseText(String text){
		//Replace punctuation and newlines, then split on spaces and stem
		text = text.replace(".", " ");
		text = text.replace("-", " ");
		text = text.replace(",", " ");
		text = text.replace(":", " ");
		text = text.replace("?", " ");
		text = text.replace("$", " ");
		text = text.replace("!", "");
		text = text.replace("]", "");
		text = text.replace("[", "");
		text = text.replace("}", "");
		text = text.replace("{", "");
		text = text.replace("~", " ");
		text = text.replace("^", " ");
		text = text.replace("|", " ");
		text = text.replace("#", " ");
		text = text.replace("&", " ");
		text = text.replace("+", " ");
		text = text.replace("%", " ");
		text = text.replace("<", " ");
		text = text.replace(">", " ");
		text = text.replace("\\", " ");
		text = text.replace("*", " ");
		text = text.replace(";", " ");
		text = text.replace("`", "");
		text = text.replace("'", "");
		text = text.replace("@", " ");
		text = text.replace("\n", " ");
		text = text.replace("\"", "");
		text = text.replace("/", " ");
		text = text.replace("(", "");
		text = text.replace("’", "");
		text = text.replace(")", "");
		Vector <String> parsedTerms = new  Vector <String> ();
		// Splits on runs of spaces only, so tabs and carriage returns stay inside tokens. A text
		// starting with a separator yields an empty first token that is still passed to stemTerm.
		String [] words = text.split("[ ]+");
		for (String word : words) {
			// Tokens keep their order and duplicates, so the vector's size is the word count that
			// the fraction methods use as text length.
			parsedTerms.add(environment.stemTerm(word.toLowerCase()));
		}
		return parsedTerms;
	}
	double cosineBewtweenParsedTexts(Vector<String> text1, Vector<String> text2) throws Exception {
		try{
			HashMap<String, Double> text1TFIDF = getTFIDFOfText(text1);
			HashMap<String, Double> text2TFIDF = getTFIDFOfText(text2);
			return cosineSimilarity(text1TFIDF, text2TFIDF);
		}
		catch(Exception e) {
			System.out.println("problem with TFIDF calculation");
			throw e;
		}
	}
	double cosineBewtweenParsedTextAndTFIDF(Vector<String> text, HashMap<String, Double> vector) throws Exception {
		try{
			// An empty text returns 0 here without any index lookup.
			if(text.isEmpty()) {
				return 0.0;
			}
			HashMap<String, Double> text1TFIDF = getTFIDFOfText(text);
			return cosineSimilarity(text1TFIDF, vector);
		}
		catch(Exception e) {
			System.out.println("problem with TFIDF calculation");
			throw e;
		}
	}
	/**
	 * Sums each document's TF-IDF and divides by the document count, so a term found only in one
	 * of four documents gets a quarter of its weight; an empty array gives an empty map.
	 */
	HashMap<String, Double> getCentorid(DocumentVector[] docs) throws Exception{
		HashMap<String, Double> sum =  new HashMap<String, Double>();
		HashMap<String, Double> centroid = new HashMap<String, Double>();
		int numberOfDocs = docs.length;
		for (DocumentVector doc : docs) {
			HashMap<String, Double> docTFIDF = getTFIDFOfDocumet(doc);
			Set<String> terms = docTFIDF.keySet();
			for (String term : terms) {
				double currentTFIDF = sum.getOrDefault(term, 0.0);
				double newTFIDF = currentTFIDF + docTFIDF.get(term); 
				sum.put(term, newTFIDF);
			}
			
		}
		Set<String> terms = sum.keySet();
		for (String term : terms) {
			centroid.put(term,sum.get(term)/numberOfDocs);
		}
		return centroid;
	}
	/**
	 * The query must be a key in stats. Document i gets weight 0.01·e^(-0.01(n−i)) divided by the
	 * sum of all weights, so the weights add up to 1 and later documents weigh more. With n=2 the
	 * weights are about 0.4975 and 0.5025.
	 */
	HashMap<String, Double> getCentoridOfWinners(String query, HashMap<String, ArrayList<Vector<String>>> stats) throws Exception{
		HashMap<String, Double> sum =  new HashMap<String, Double>();
		HashMap<String, Double> centroid = new HashMap<String, Double>();
		int numberOfDocs = stats.get(query).size();
		ArrayList<Vector<String>> docs = stats.get(query);
		int index = 0;
		double denominator = 0;
		// The loop index i matches the index counter used below, so the denominator is the sum of
		// exactly the weights that get applied.
		for (int i = 0; i < numberOfDocs; i++) {
			denominator += 0.01*Math.exp(-0.01*(numberOfDocs-i));
		}
		for (Vector<String> doc : docs) {
			HashMap<String, Double> docTFIDF = getTFIDFOfText(doc);
			Set<String> terms = docTFIDF.keySet();
			for (String term : terms) {
				double currentTFIDF = sum.getOrDefault(term, 0.0);
				double vectorWeight = 0.01*Math.exp(-0.01*(numberOfDocs-index))/denominator;
				double newTFIDF = currentTFIDF + docTFIDF.get(term)*vectorWeight;
				sum.put(term, newTFIDF);
			}
			index++;
		}
		Set<String> terms = sum.keySet();
		for (String term : terms) {
			centroid.put(term,sum.get(term));
		}
		return centroid;
	}
	/**
	 * Counts occurrences in text of each distinct reference term and divides by the full token
	 * count, including tokens that getTFOfText skipped. Example: 3 hits in 10 tokens gives 0.3; an
	 * empty text gives NaN.
	 */
	double fractionOfReferenceWordsInText(Vector<String> text, Vector<String> reference) throws Exception {
		int sum = 0;
		HashMap<String, Integer> textTF = getTFOfText(text);
		int textLength = text.size();
		Set<String> querySet = new HashSet<String>(reference);
		for (String term : querySet) {
			sum += textTF.getOrDefault(term, 0);
		}
		return ((double)sum)/textLength;
	}
	/**
	 * Counts occurrences of tokens that are neither query terms nor stop words, over text length;
	 * tokens absent from the index add 0 through getOrDefault.
	 */
	double fractionOfNegaionOccurence(Vector<String> text, Vector<String> query, Vector<String> stopWords) throws Exception {
		HashMap<String, Integer> textTF = getTFOfText(text);
		HashSet<String> textWords = new HashSet<String>(text);
		HashSet<String> queryWords = new HashSet<String>(query);
		HashSet<String> stopWordsSet = new HashSet<String>(stopWords);
		int textLength = text.size();
		int tc = 0;
		for (String term : textWords) {
			if(!queryWords.contains(term) && !stopWordsSet.contains(term)) {
				tc+=textTF.getOrDefault(term, 0);
			}
		}
		return ((double)tc)/textLength;
	}
	/**
	 * stems holds the document's vocabulary, so this counts distinct query terms present anywhere
	 * in the document.
	 */
	int queryTermNumber(Vector<String> query, DocumentVector doc) {
		HashSet<String> uniqueStems = new HashSet<String>(Arrays.asList(doc.stems));
		HashSet<String> queryWords = new HashSet<String>(query); //this can be done one big loops
		int count = 0;
		for (String word : queryWords) {
			if(uniqueStems.contains(word)) count ++;
		}
		return count;
	}
	double queryTermsRatio(Vector<String> query, DocumentVector doc) {
		HashSet<String> queryWords = new HashSet<String>(query);
		int queryUniqueSize = queryWords.size(); //this can be done one big loops
		int count = queryTermNumber(query, doc);
		// An empty query gives 0/0, which is NaN.
		return ((double)count)/queryUniqueSize;
	}

	int docLen(DocumentVector doc){
		return doc.positions.length; 
	}
	/**
	 * Shannon entropy with natural log, e.g. {a:2,b:2} with length 4 gives ln 2 ≈ 0.693. If
	 * docLength exceeds the sum of counts, the probabilities add up to less than 1.
	 */
	double docEntropy(HashMap<String, Integer> tf, int docLength){
		Set<String> terms = tf.keySet();
		double entropy = 0.0;
		for (String term : terms) {
			double probabilityOfTerm = (double)tf.get(term)/docLength;
			entropy +=-(probabilityOfTerm*Math.log(probabilityOfTerm));
			
		}
		return entropy;
	}
	private <T extends Comparable<T>> T minimum(HashMap<String, T> stats) {
		// Collections.min throws NoSuchElementException on an empty map; maximum behaves the same
		// way.
		return Collections.min(stats.values());
    }
	private <T extends Comparable<T>> T maximum(HashMap<String, T> stats) {
		return Collections.max(stats.values());
    }
	private <T extends Number> double sum(HashMap<String, T> stats) {
		double sum = 0.0;
		Set<String> entries = stats.keySet();
        for (String key: entries) {
            sum+=stats.get(key).doubleValue();
        }
        return sum;
    }
    <T extends Number> double mean(HashMap<String, T> stats) {
        double sum = sum(stats);
        int denominator = stats.keySet().size();
        // An empty map gives 0.0/0, which is NaN.
        return (sum / denominator);
    }

    private <T extends Number> double var(HashMap<String, T> stats) {
        double mean = mean(stats);
        int n = stats.size();
        // Population variance: divides by n, not n−1, and returns 0 for a single value.
        if (n<=1) return 0.0;
        Set<String> keys = stats.keySet();
        double sum = 0.0;
        for(String key: keys) {
        	T val = stats.get(key);
            sum+=(val.doubleValue()-mean)*(val.doubleValue()-mean);
        }
        return sum/n;
    }
    
    
    
    <T extends Number> HashMap<String, T> getIntersecationMap(Vector<String> query,HashMap<String, T> tf,T def) {
    	// One entry per distinct query term, with def for terms absent from tf, e.g. query [a,b],
    	// tf {a:3}, def 0 gives {a:3,b:0}.
    	HashMap<String, T> intersection = new HashMap<String, T> ();
		for (String term : query) {
			if(tf.keySet().contains(term)) {
				intersection.put(term, tf.get(term));
			}
			else {
				intersection.put(term, def);
			}
		}
		return intersection;
    }
    
    
	int getMaxTF(HashMap<String, Integer> tf){
		return maximum(tf);
	}
	int getMinTF(HashMap<String, Integer> tf){
		return minimum(tf);
	}
	double getVarTF(HashMap<String, Integer> tf) {
		return var(tf);
	}
	double getMeanTF(HashMap<String, Integer> tf) {
		return mean(tf);
	}
	double getSumTF(HashMap<String, Integer> tf) {
		return sum(tf);
	}
	double getMaxDouble(HashMap<String, Double> stats){
		return maximum(stats);
	}
	double getMinDouble(HashMap<String, Double> stats) {
		return minimum(stats);
	}
	double getVarDouble(HashMap<String, Double> stats) {
		return var(stats);
	}
	double getMeanDouble(HashMap<String, Double> stats) {
		return mean(stats);
	}
	double getSumDouble(HashMap<String, Double> stats) {
		return sum(stats);
	}
	HashMap<String, Double> convertToNorm(HashMap<String, Integer> tf, int docLen){
		HashMap<String, Double> TFNorm = new HashMap<>();
		Set<String> terms = tf.keySet();
		for (String term : terms) {
			// Example: {a:2} with docLen 8 gives a: 0.25.
			double val = (double)tf.get(term)/docLen;
			TFNorm.put(term, val);
		}
		return TFNorm;
	}
	double docIDF(Vector<String> query) throws Exception {
		double sum = 0.0;
		// Duplicate query terms are summed again here, unlike bm25 and the language models, which
		// deduplicate.
		for (String term : query) {
			sum += idf(term);
		}
		return sum;
	}
	/**
	 * Assumes document ids run 1..documentCount. It overwrites totalTerms with the raw index sum,
	 * dropping any termCountDiff, so calling it after setTotalTerms changes the corpus
	 * probabilities. On failure it ends the process.
	 */
	double avgdl() {
		long sum =0;
		try {
			long documentCount = this.environment.documentCount();
			for (int i = 1; i<= documentCount; i++) {
				sum += this.environment.documentLength(i);
			}
			this.totalTerms = sum;
			return ((double)sum)/documentCount;
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
			return sum;
		}
	}
	
	double idf(String term) throws Exception { 
		// Terms absent from the index score 0 even if dfDiff lists them.
		if (environment.documentCount(term) == 0) {
			return 0.0;
		}
		long df = environment.documentCount(term)+dfDiff.getOrDefault(term, 0);
		// idf = ln(N/(df+1)), e.g. N=1000 and df=9 give ln 100 ≈ 4.61. It turns negative once df+1
		// exceeds N, e.g. N=100 and df=199 give ln 0.5.
		double result = ((double) documentsNumber/(df+1L));
		return Math.log(result);
	}
	double bm25(Vector<String> query, HashMap<String, Integer> termFrequency, double avgdl, int docLen) throws Exception {
		HashSet<String> queryTerms = new HashSet<String>(query);
		double b = 0.75;
		double k = 1.2;
		double sum = 0.0;
		for(String term: queryTerms) {
			double idf = idf(term);
			int tf = termFrequency.getOrDefault(term, 0);
			// BM25 with k1=1.2 and b=0.75; avgdl is a double, so docLen/avgdl is not truncated.
			// With tf=2 and docLen equal to avgdl the factor is 2·2.2/3.2 = 1.375 times idf.
			double val = idf * ((tf * (1+k))/ (tf+k*(1-b+b*(docLen/avgdl))));
			sum += val;
		}
		return sum;
	}
	double calculateSmoothedJMProbability (String term, HashMap<String, Integer> tf, int dl, double lambda) {
		// Jelinek-Mercer mix λ·tf/dl + (1−λ)·corpus probability. If the corpus lookup fails, the
		// trace is printed and pWC stays 0.
		double pWD = (double)getUpdatedTermCount(tf, term)/dl;
		double pWC = 0.0;
		try {
			 pWC = calculateCorpusProbability(term);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (lambda*pWD+(1-lambda)*pWC);
	}
	double lmirjm(Vector<String> query, HashMap<String, Integer> tf, int dl) {
		double lambda = .90;
		double result = 0.;

		HashSet<String> qTerms = new HashSet<String>(query);

		for (String term: qTerms) {
			double prob = calculateSmoothedJMProbability(term, tf, dl, lambda);
			result += Math.log(prob);
		}
		// Mean log probability over distinct terms. A term with zero count in both the document
		// and the corpus gives log 0, which is negative infinity; an empty query gives NaN.
		return (result/qTerms.size());
	}
	int getUpdatedTermCount( HashMap<String, Integer> tf, String term ) {
		return tf.getOrDefault(term, 0);
	}
	double calculateCorpusProbability (String term) throws Exception {
		// Needs termDiff set and totalTerms nonzero, because totalTerms is the divisor.
		long totalTF = environment.termCount(term)+termDiff.getOrDefault(term, 0);
		return ((double)totalTF)/totalTerms;
	}
	double calculateSmoothedDIRProbability (String term, HashMap<String, Integer> tf, int dl, double mu) {
		double cWD = getUpdatedTermCount(tf, term); 
		double pWC = 0.0;
		try {
			 pWC = calculateCorpusProbability(term);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Dirichlet smoothing, e.g. count 2, corpus probability 0.001, μ 1000 and dl 200 give
		// (2+1)/1200 = 0.0025.
		return (cWD+mu*pWC)/(dl+mu);
	}
	double lmirdir(Vector<String> query, HashMap<String, Integer> tf, int dl) {
		double mu = 1000.;
		double result = 0.;

		HashSet<String> qTerms = new HashSet<String>(query);

		for (String term: qTerms) {
			double prob = calculateSmoothedDIRProbability(term, tf, dl, mu);
			result += Math.log(prob);
		}
		return (result/qTerms.size());
	}
	double docStopCover(Vector<String> stopWords, HashMap<String, Integer> tf) {
		int count = 0;
		Set<String> docWords = tf.keySet();
		for (String word : stopWords) {
			if (docWords.contains(word)) {
				count ++;
			}
		}
		// Counts stop-list entries that appear as document terms, so a stop word listed twice
		// counts twice.
		return (count)/100.0; //so it's not that big
	}
	double docFracStops(Vector<String> stopWords, HashMap<String, Integer> tf, int dl) {
		int count = 0;
		Set<String> docWords = tf.keySet();
		for (String word : stopWords) {
			if (docWords.contains(word)) {
				count +=tf.get(word);
			}
		}
		// When every token is a stop word the ratio would divide by zero, so Integer.MAX_VALUE is
		// returned instead; otherwise e.g. 3 stop occurrences in dl 7 give 3/4 = 0.75.
		if(dl==count)
			return Integer.MAX_VALUE;
		return (double)count/(dl-count);
	}
}
