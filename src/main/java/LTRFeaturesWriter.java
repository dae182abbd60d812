/*
 * Builds per-query learning-to-rank feature files for a working set of documents. The constructor
 * opens two Indri indexes and loads the working set's document vectors from the second index. It
 * then gives an IndriWrapper over the first index aggregated statistics of those documents:
 * per-term document counts, per-term counts, total positions and the second index's document
 * count. A FeatureWriter thread handles one query: it computes a map of named features for each
 * document, then writes one file per feature name. readStopWords and readQueries return the
 * stop-word list and query texts that a FeatureWriter takes as arguments.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Collectors;

import lemurproject.indri.DocumentVector;
import lemurproject.indri.QueryEnvironment;

public class LTRFeaturesWriter
{
    Vector<String> stopWords;
    HashMap<String, String> queries;
    QueryEnvironment baseEnv = new QueryEnvironment();
    QueryEnvironment newEnv = new QueryEnvironment();
    /**
     * Query id to (docno to document vector), as built by readWorkingSet from the second index.
     */
    HashMap<String, HashMap<String, DocumentVector>> workingSet;
    /**
     * Created over the base index; the constructor loads the working-set statistics into it before
     * any FeatureWriter can use it.
     */
    IndriWrapper indri;

    LTRFeaturesWriter(String pathToBaseIndex, String pathToNewIndex, String pathToWorkingSet) throws IOException
    {
        try
        {
            baseEnv.addIndex(pathToBaseIndex);
            newEnv.addIndex(pathToNewIndex);
            // indri must exist before termDiffDict runs, because calculateTermDiff reads term
            // counts through it.
            indri = new IndriWrapper(baseEnv);
            // Document vectors come from the new index, so all statistics below describe
            // working-set documents as stored there, not in the base index.
            HashMap<String, HashMap<String, DocumentVector>> newWS = readWorkingSet(pathToWorkingSet, newEnv);
            workingSet = newWS;

            HashMap<String, Integer> dfDiffStats = dfDiff(newWS);
            HashMap<String, Integer> termDiffStats = termDiffDict(newWS);
            long totalTermDiff = termDiff(newWS);

            indri.setDfDiff(dfDiffStats);
            indri.setTotalTerms(totalTermDiff);
            indri.setTermDiff(termDiffStats);
            
            // documentCount covers every document in the new index, not only those listed in the
            // working set.
            long addedDocs = newEnv.documentCount();
            indri.setDocCount(addedDocs);
        }
        catch(Exception e)
        {
            // Any exception from opening the indexes, reading the working set or computing
            // statistics is reported under this message and ends the JVM with status 1.
            System.err.println("Cant find index");
            e.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * Returns a new set of the elements of set1 absent from set2; neither input is changed.
     * Example: {a,b,c} minus {b} gives {a,c}.
     */
    public <T> Set<T> difference(Set<T> set1, Set<T> set2)
    {
        return set1.stream()
                   .filter(n -> ! set2.contains(n))
                   .collect(Collectors.toSet());
    }

    /**
     * Counts each distinct stem of the document once, so every value is 1; dfDiff sums these maps
     * into document frequencies. Example: stems [x, y, x] give {x=1, y=1}.
     */
    public HashMap<String, Integer> calcDiff(DocumentVector newDoc)
    {

        HashMap<String, Integer> result = new HashMap<String, Integer>();

        Set<String> newTermsSet = new HashSet<String>(Arrays.asList(newDoc.stems));

        for (String term : newTermsSet)
        {
            result.put(term, result.getOrDefault(term, 0) + 1);
        }

        return result;
    }

    /**
     * Adds tmp's counts into result in place and returns the same map. Example: result {a=2} and
     * tmp {a=1, b=3} become {a=3, b=3}.
     */
    public HashMap<String, Integer> update(HashMap<String, Integer> result, HashMap<String, Integer> tmp)
    {
        for (String term : tmp.keySet())
        {
            result.put(term, tmp.get(term) + result.getOrDefault(term, 0));
        }

        return result;
    }

    /**
     * Document frequency per term over the working set; a document listed under several queries is
     * counted once for each query it appears under.
     */
    public HashMap<String, Integer> dfDiff(HashMap<String, HashMap<String, DocumentVector>> newSet)
    {
        HashMap<String, Integer> result = new HashMap<String, Integer>();
        Set<String> queries             = newSet.keySet();
        for(String query : queries)
        {
            HashMap<String, DocumentVector> newDocs = newSet.get(query);
            Set<String> documents = newDocs.keySet();
            for(String doc : documents)
            {
                DocumentVector newDoc = newDocs.get(doc);
                HashMap<String, Integer> tmp = calcDiff(newDoc);
                result = update(result, tmp); 
            }
        }

        return result;
    }

    /**
     * Total token count of the working set: an Indri DocumentVector's positions array has one
     * entry per token position, so the lengths are summed. As in dfDiff, documents repeated across
     * queries are added again.
     */
    public long termDiff(HashMap<String, HashMap<String, DocumentVector>> newSet)
    {
        long result         = 0;
        Set<String> queries = newSet.keySet();
        for(String query : queries)
        {
            HashMap<String, DocumentVector> newDocs = newSet.get(query);
            Set<String> documents = newDocs.keySet();
            for(String doc : documents)
            {
                DocumentVector newDoc = newDocs.get(doc);
                result += newDoc.positions.length;
            }
        }

        return result;
    }

    /**
     * Each line must have at least three space-separated fields; the first is the query id and the
     * third the docno. A repeated query/docno pair replaces the earlier vector.
     */
    public HashMap<String, HashMap<String, DocumentVector>> readWorkingSet(String workingSetFile, QueryEnvironment env) throws Exception
    {
        HashMap<String, HashMap<String, DocumentVector>> result = new HashMap<>();
        File file       = new File(workingSetFile);
        FileReader fr   = new FileReader(file);
        BufferedReader br = new BufferedReader(fr);
        String line; 
        while((line = br.readLine()) != null)
        {
            String query    = line.split(" ")[0];
            String docName  = line.split(" ")[2]; 
            if(result.get(query) == null)
            {
                result.put(query, new HashMap<String, DocumentVector>());
            }

            String[] name = new String[1];
            name[0] = docName;

            // Looks up the internal id by the docno metadata field and keeps the first vector
            // returned.
            result.get(query).put(docName, env.documentVectors(env.documentIDsFromMetadata("docno", name))[0]); 
        }
        // The reader is closed only on the normal path; an exception while reading propagates to
        // the constructor.
        br.close();
        
        return result;
    }

    /**
     * Copies each term and count of indri's term-frequency map for the document into a new map.
     */
    private HashMap<String, Integer> calculateTermDiff(DocumentVector newDoc) throws Exception
    {
        HashMap<String, Integer> result = new HashMap<>();
        
        HashMap<String, Integer> newtf   = indri.getTFOfDocumet(newDoc);

        for(String term : newtf.keySet())
        {
            result.put(term, newtf.getOrDefault(term, 0));
        }

        return result;
    }
    

    /**
     * Sums per-document term counts over the working set into collection-wide counts, with the
     * same per-query repetition as dfDiff.
     */
    public HashMap<String, Integer> termDiffDict(HashMap<String, HashMap<String, DocumentVector>> newSet) throws Exception
    {
        HashMap<String, Integer> result = new HashMap<String, Integer>();
        Set<String> queries             = newSet.keySet();
        for(String query : queries)
        {
            Set<String> docs = newSet.get(query).keySet();
            for(String doc : docs)
            {
                DocumentVector newDoc = newSet.get(query).get(doc);
                HashMap<String, Integer> tmp = calculateTermDiff(newDoc);
                result = update(result, tmp);
            }
        }

        return result;
    }
    
    /**
     * One stop word per line, kept in file order; duplicates are kept.
     */
    public Vector<String> readStopWords(String fname) throws Exception
    {
        Vector<String> result = new Vector<String>();
        File file = new File(fname);
        FileReader fr = new FileReader(file);
        BufferedReader br = new BufferedReader(fr);
        String line;

        while((line = br.readLine()) != null)
        {
            result.add(line.replace("\n", ""));
        }
        br.close();

        return result;
    }

    /**
     * Each line is id:text; the id is before the first colon and the text runs up to the next
     * colon, so anything after a second colon is dropped. A line without a colon throws, and a
     * repeated id keeps the last text.
     */
    public HashMap<String, String> readQueries(String fname) throws Exception
    {
        HashMap<String, String> result = new HashMap<String, String>();
        File file = new File(fname);
        FileReader fr = new FileReader(file);
        BufferedReader br = new BufferedReader(fr);
        String line;

        while((line = br.readLine()) != null)
        {
            String qid      = line.split(":")[0];
            String query    = line.split(":")[1].replace("\n", "");
            result.put(qid, query);
        }
        br.close();

        return result;
    }

    /**
     * Computes and writes all features for one query's documents on its own thread. It holds
     * references to the indri wrapper, stop words and query map passed in, so writers given the
     * same objects share them.
     */
    public static class FeatureWriter extends Thread
    {
        String qid;
        HashMap<String, DocumentVector> ws;
        IndriWrapper indri;
        QueryEnvironment baseEnv;
        Vector<String> stopWords;
        HashMap<String, String> queries;
        String directory;

        FeatureWriter(String qid, HashMap<String, DocumentVector> ws, IndriWrapper indri, QueryEnvironment baseEnv, Vector<String> stopWords, HashMap<String, String> queries, String directory)
        {
            this.qid        = qid;
            this.ws         = ws;
            this.indri      = indri;
            this.baseEnv    = baseEnv;
            this.stopWords  = stopWords;
            this.queries    = queries;
            this.directory  = directory;
        }

        HashMap<String, Object> featureValues(Vector<String> query, DocumentVector doc) throws Exception
        {
            // Average document length from indri's totals; the cast keeps the division in floating
            // point. Example: 1000 total terms over 10 documents gives 100.0.
            double avgdl = (double)indri.getTotalTermCount() / indri.getDocumentsNumber(); 
            HashMap<String, Object> result = new HashMap<String, Object>();
            
            HashMap<String, Integer> tf                 = indri.getTFOfDocumet(doc);
            HashMap<String, Double>  tfidf              = indri.getTFIDFOfDocumet(doc);

            // The two intersection maps, built with defaults 0 and 0.0, feed the docTF and
            // docTFIDF statistics and, through tfNorm, docTFNorm.
            HashMap<String, Integer> tfIntersection     = indri.getIntersecationMap(query, tf, 0);
            HashMap<String, Double> tfidfIntersection   = indri.getIntersecationMap(query, tfidf, 0.0);
            
            result.put("docCoverQueryNum"   , indri.queryTermNumber(query, doc));
            result.put("docCoverQueryRatio" , indri.queryTermsRatio(query, doc));
            // Document length is the sum over the full term-count map, cast to int, and is passed
            // to convertToNorm and to the BM25, language-model, entropy and stop-fraction
            // features.
            int dl = (int)indri.getSumTF(tf);
            result.put("docLen"             , dl);
            HashMap<String, Double> tfNorm = indri.convertToNorm(tfIntersection, dl);
            
            result.put("docIDF"             , indri.docIDF(query));
            result.put("docBM25"            , indri.bm25(query, tf, avgdl, dl));
            result.put("docLMIR.DIR"        , indri.lmirdir(query, tf, dl));
            result.put("docLMIR.JM"         , indri.lmirjm(query, tf, dl));
            result.put("docEnt"             , indri.docEntropy(tf, dl));
            result.put("docStopCover"       , indri.docStopCover(stopWords, tf));
            result.put("docFracStops"       , indri.docFracStops(stopWords, tf, dl));
            
            // Each list feature holds five numbers in the order sum, min, max, mean, variance;
            // writeFile prints them space-separated in that order.
            Vector<Number> valuesTF         = new Vector<>();            

            valuesTF.add(indri.getSumTF(tfIntersection));
            valuesTF.add(indri.getMinTF(tfIntersection));
            valuesTF.add(indri.getMaxTF(tfIntersection));
            valuesTF.add(indri.getMeanTF(tfIntersection));
            valuesTF.add(indri.getVarTF(tfIntersection));
            
            result.put("docTF", valuesTF);

            Vector<Number> valuesTFNorm = new Vector<>();
            valuesTFNorm.add(indri.getSumDouble(tfNorm));
            valuesTFNorm.add(indri.getMinDouble(tfNorm));
            valuesTFNorm.add(indri.getMaxDouble(tfNorm));
            valuesTFNorm.add(indri.getMeanDouble(tfNorm));
            valuesTFNorm.add(indri.getVarDouble(tfNorm));
            
            result.put("docTFNorm", valuesTFNorm);

            
            Vector<Number> valuesTFIDF      = new Vector<>();
            valuesTFIDF.add(indri.getSumDouble(tfidfIntersection));
            valuesTFIDF.add(indri.getMinDouble(tfidfIntersection));
            valuesTFIDF.add(indri.getMaxDouble(tfidfIntersection));
            valuesTFIDF.add(indri.getMeanDouble(tfidfIntersection));
            valuesTFIDF.add(indri.getVarDouble(tfidfIntersection));
            
            result.put("docTFIDF", valuesTFIDF);
            
            return result;
        }
        
        /**
         * Writes featureName + "_" + queryNum inside directory, with or without a trailing separator;
         * each line is the docno followed by the feature value or space-separated list values.
         */
        void writeFile(String queryNum, String featureName, String directory, HashMap<String, HashMap<String, Object>> results) throws IOException
        {
            FileWriter fw   = new FileWriter(new File(directory, featureName + "_" + queryNum));
            BufferedWriter bw = new BufferedWriter(fw);
            PrintWriter pw = new PrintWriter(bw); 

            Set<String> docs = results.keySet();
            for(String doc : docs)
            {
                String features = "";
                // List-valued features are the Vectors built in featureValues, hence the cast.
                // Integer elements print without a decimal point, and every other Number prints as
                // a double. Example: [3, 1, 2, 1.5, 0.25] with the first three as Integers prints
                // 3 1 2 1.5 0.25.
                if(results.get(doc).get(featureName) instanceof List)
                {
                    Vector<Number> convert = (Vector<Number>)results.get(doc).get(featureName);
                    int size = convert.size();
                    for(int i = 0; i < size; ++i)
                    {
                        if(convert.get(i) instanceof Integer)
                        {
                            Number val = convert.get(i);
                            if(i + 1 == size)
                                features = features + val.intValue();
                            else
                                features = features + val.intValue() + " ";
                        }
                        else
                        {
                            Number val = convert.get(i);
                            if(i + 1 == size)
                                features = features + val.doubleValue();
                            else
                                features = features + val.doubleValue() + " ";
                        }
                    }
                }
                else
                {
                    // Scalar features print through string concatenation, using the value's
                    // toString.
                    features = features + results.get(doc).get(featureName);
                }

                String line = doc + " " + features;
                pw.println(line);
            }

            pw.close();
            bw.close();
            fw.close();
        }

        @Override
        public void run()
        {
            // Docno to feature map for every document of this query; all features are computed
            // before any file is written.
            HashMap<String, HashMap<String, Object>> allFeatures = new HashMap<>();
            // The query text is parsed once and reused for every document.
            Vector<String> query = indri.parseText(queries.get(qid));            
            Set<String> docs = ws.keySet(); 
            // Every name here is a key that featureValues puts, so each written line has a value;
            // one output file is written per name.
            String[] files = {"docCoverQueryNum", 
                                "docCoverQueryRatio",
                                "docLen",
                                "docIDF",
                                "docBM25",
                                "docLMIR.DIR",
                                "docLMIR.JM",
                                "docEnt",
                                "docStopCover",
                                "docFracStops",
                                "docTF",
                                "docTFNorm",
                                "docTFIDF"};

            for(String doc : docs)
            {
                DocumentVector docVector = ws.get(doc);
                try
                {
                    HashMap<String, Object> features = featureValues(query, docVector);
                    allFeatures.put(doc, features);     
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    // A failure on any document ends the whole JVM, stopping the other writer
                    // threads too.
                    System.exit(1);
                }
            }

            for(String featureName : files)
            {
                try
                {
                    // Files are written in the order listed; an I/O failure exits the JVM and
                    // leaves the files already written in place.
                    writeFile(qid, featureName, directory, allFeatures);                
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    System.exit(1);
                }
            }
        }

    }
}
