import java.io.File;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LTRFeatures {
	public static void main (String[] args) throws Exception {
		/*
		 * Main func to extract the features and write to file.
		 * Arguments:
		 * <path to first index on disk>
		 * <path to second index on disk>
		 * <stop list file>
		 * <queries file>
		 * <working sets file>
		 * <output files directory>
		 */
		String pathToBaseIndex    = args[0];
		String pathToNewIndex     = args[1];
		String stopWordsFile      = args[2];
		String queriesFile        = args[3];
		String wsFile             = args[4];
		String outputDir          = args[5];
		File outDir = new File(outputDir);
		if (!outDir.exists()) outDir.mkdirs();
		// Both index paths and the working set file are passed to the writer, and the main thread
		// reads stop words and queries once and shares them across every task.
		LTRFeaturesWriter featuresWriter = new LTRFeaturesWriter(pathToBaseIndex, pathToNewIndex, wsFile);
		Vector<String> stopWords = featuresWriter.readStopWords(stopWordsFile);
        HashMap<String, String> queries = featuresWriter.readQueries(queriesFile);
        Set<String> qids = featuresWriter.workingSet.keySet();
        // Runs one task per query id on 19 threads, and all tasks share the same indri wrapper and
        // base environment.
        ExecutorService pool = Executors.newFixedThreadPool(19);
        for (String qid : qids) {
        	LTRFeaturesWriter.FeatureWriter fw = new LTRFeaturesWriter.FeatureWriter(qid
        			,featuresWriter.workingSet.get(qid),featuresWriter.indri,featuresWriter.baseEnv
        			,stopWords,queries, outputDir);
        	pool.execute(fw);

        }
        // Stops new tasks from being accepted but does not wait for them, so main returns while
        // queued queries are still running.
        pool.shutdown();
	}
}
