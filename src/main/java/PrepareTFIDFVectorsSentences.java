/*
 * Builds a TF-IDF vector for each sentence of each sentence pair and saves each one, with Java
 * serialization, as a HashMap of term to score string in an output directory. main opens two Indri
 * indexes and loads the working-set document vectors from the second one. From those vectors it
 * derives per-term document counts (dfDiff), per-term counts (termDiffDict) and a total position
 * count (termDiff). It pushes these, plus the second index's document count, into an IndriWrapper
 * built on the first index, and does so before any sentence is scored. readSentencesData then
 * parses the tab-separated pairs file and scores both sentences of each line, and main writes each
 * resulting map to a file named by its key.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import lemurproject.indri.DocumentVector;
import lemurproject.indri.QueryEnvironment;

public class PrepareTFIDFVectorsSentences {
    /**
     * Stores every score as its Double.toString form, so the file holds a HashMap<String,String>;
     * a null score would throw NullPointerException.
     */
    public static HashMap<String, String> convert(HashMap<String, Double> inp){
        HashMap<String, String> result = new HashMap<String, String>();
        Set<String> keySet = inp.keySet();
        for(String key : keySet){
            result.put(key, inp.get(key).toString());
        }
        return result;
    }
    public static HashMap<String, HashMap<String, Double>> readSentencesData(String sentencesFileName, IndriWrapper indri) throws Exception{
        HashMap<String, HashMap<String, Double>> result = new HashMap<>();
        File sentencesFile = new File(sentencesFileName);
        FileReader reader = new FileReader(sentencesFile);
        BufferedReader bf = new BufferedReader(reader);
        String line ;
        while((line = bf.readLine()) != null){
            // Each line needs at least four tab-separated fields: field 0 is ignored, field 1 is
            // the pair identifier, and fields 2 and 3 are the outer and inner sentences.
            String pair = line.split("\t")[1];
            String sentenceOut = line.split("\t")[2];
            String sentenceIn = line.split("\t")[3].replace("\n","");
            // For pair "a$b_c_d", the part after '$' gives "b", and splitting the whole pair on
            // '_' gives ["a$b","c","d"], whose index 2 is "d", so inName is "b_d" and outName is
            // "a"; an underscore before '$' shifts that index.
            String inName = pair.split("\\$")[1].split("_")[0] + "_" + pair.split("_")[2];
            String outName = pair.split("\\$")[0];

            // A name that recurs on a later line overwrites the earlier vector, so only its last
            // sentence is written.
            result.put(inName,indri.getTFIDFOfText(indri.parseText(sentenceIn)));
            result.put(outName,indri.getTFIDFOfText(indri.parseText(sentenceOut)));
        }
        bf.close();
        reader.close();
        return result;
    }
    /**
     * Sums calcDiff over every document of every query, so a term's value is the number of
     * document entries containing it; a document listed under two queries counts twice.
     */
    public static HashMap<String, Integer> dfDiff(HashMap<String, HashMap<String, DocumentVector>> newSet){
        HashMap<String,Integer> result = new HashMap<>();
        Set<String> queries = newSet.keySet();
        for(String query : queries) {
            HashMap<String, DocumentVector> newDocs = newSet.get(query);
            Set<String> documents = newDocs.keySet();
            for (String doc : documents) {
                DocumentVector newDoc = newDocs.get(doc);
                HashMap<String, Integer> tmp = calcDiff(newDoc);
                result = update(result, tmp);
            }
        }
        return result;
    }
    /**
     * Mutates and returns the same result map, adding counts and starting absent terms at 0, e.g.
     * {x:2} plus {x:1,y:3} gives {x:3,y:3}.
     */
    public static HashMap<String, Integer> update(HashMap<String, Integer> result, HashMap<String, Integer> tmp) {
        for(String term: tmp.keySet()){
            result.put(term, tmp.get(term) + result.getOrDefault(term,0));
        }
        return result;
    }

    /**
     * Because the stems pass through a HashSet first, each distinct stem gets exactly 1, e.g.
     * stems [a,b,a] give {a:1,b:1}.
     */
    public static HashMap<String, Integer> calcDiff(DocumentVector newDoc) {
        HashMap<String,Integer> result = new HashMap<>();

        Set<String> newTermsSet = new HashSet<>(Arrays.asList(newDoc.stems));
        for(String term : newTermsSet){
            result.put(term,result.getOrDefault(term, 0) + 1 );
        }

        return result;
    }
    /**
     * Copies the per-term counts from getTFOfDocumet into a new map; every key comes from newtf
     * itself.
     */
    public static HashMap<String, Integer>  calculateTermDiff(DocumentVector newDoc, IndriWrapper indri) throws Exception {
        HashMap<String, Integer> result = new HashMap<>();

        HashMap<String, Integer> newtf = indri.getTFOfDocumet(newDoc);

        for(String term : newtf.keySet()){
            result.put(term, newtf.getOrDefault(term,0));
        }
        return result;
    }
    /**
     * Adds positions.length of each document vector, summing over all queries, so repeated
     * documents are counted again.
     */
    public static long termDiff(HashMap<String, HashMap<String, DocumentVector>> newSet){
        long result = 0;
        Set<String> queries = newSet.keySet();
        for(String query : queries) {
            HashMap<String, DocumentVector> newDocs = newSet.get(query);
            Set<String> documents = newDocs.keySet();
            for (String doc : documents) {
                DocumentVector newDoc = newDocs.get(doc);
                result += newDoc.positions.length;
            }
        }

        return  result;
    }

    /**
     * Totals the getTFOfDocumet counts per term across every document of every query, using update
     * for the running sum.
     */
    public static HashMap<String, Integer> termDiffDict(HashMap<String, HashMap<String, DocumentVector>> newSet, IndriWrapper indri) throws Exception {
        HashMap<String, Integer> result = new HashMap<>();

        Set<String> queries = newSet.keySet();
        for(String query : queries){
            Set<String> docs = newSet.get(query).keySet();
            for(String doc : docs){
                DocumentVector newDoc = newSet.get(query).get(doc);
                HashMap<String, Integer> tmp = calculateTermDiff(newDoc, indri);
                result = update(result, tmp);
            }
        }

        return result;
    }

    /**
     * Lines are space-separated, with the query at field 0 and the docno at field 2; the vector is
     * fetched through the "docno" metadata lookup and the first match is kept.
     */
    public static HashMap<String, HashMap<String, DocumentVector>> readWorkingSet(String workingSetFile, QueryEnvironment env) throws Exception{
        HashMap<String, HashMap<String, DocumentVector>> result = new HashMap<>();
        File file = new File(workingSetFile);
        FileReader fr = new FileReader(file);
        BufferedReader br = new BufferedReader(fr);
        String line;
        while((line = br.readLine())!= null){
            String query = line.split(" ")[0];
            String docName = line.split(" ")[2];

            // Creates the inner map the first time a query appears; a repeated docno under the
            // same query replaces its earlier vector.
            if(result.get(query) == null)
                result.put(query,new HashMap<>());

            String[] name = new String[1];
            name[0] = docName;
            result.get(query).put(docName , env.documentVectors(env.documentIDsFromMetadata("docno", name))[0]);
        }
        br.close();

        return result;
    }
    public static void main(String[] args) throws Exception{
        String baseIndexPath = args[0];
        String newIndexPath = args[1];
        String sentencesFile = args[2];
        String outputDir = args[3];
        String pathToWorkingSet = args[4];
        QueryEnvironment baseEnv = new QueryEnvironment();
        QueryEnvironment newEnv = new QueryEnvironment();

        baseEnv.addIndex(baseIndexPath);
        newEnv.addIndex(newIndexPath);

        // The wrapper wraps the base index, while every statistic set below comes from the new
        // index.
        IndriWrapper indri = new IndriWrapper(baseEnv);

        HashMap<String, HashMap<String, DocumentVector>> newWS = readWorkingSet(pathToWorkingSet, newEnv);
        HashMap<String, Integer> dfDiffStats= dfDiff(newWS);
        HashMap<String, Integer> termDiffStats = termDiffDict(newWS, indri);
        long totalTermDiff = termDiff(newWS);

        // These setters run before readSentencesData, so scoring there sees the new-index
        // statistics.
        indri.setDfDiff(dfDiffStats);
        indri.setTotalTerms(totalTermDiff);
        indri.setTermDiff(termDiffStats);

        // documentCount covers the whole new index, not only the working-set documents.
        long addedDocs = newEnv.documentCount();
        indri.setDocCount(addedDocs);

        HashMap<String, HashMap<String, Double>> sentenceVectors = readSentencesData(sentencesFile, indri);
        File outDir = new File(outputDir);
        if(!outDir.exists()){
            outDir.mkdirs();
        }
        Set<String> fnames = sentenceVectors.keySet();
        for(String fname : fnames){
            HashMap<String, Double> tfidf = sentenceVectors.get(fname);
            HashMap<String, String> converted = convert(tfidf);
            // The map key is used verbatim as the file name, and an existing file of that name is
            // overwritten.
            FileOutputStream file = new FileOutputStream(outputDir + "/" + fname);
            ObjectOutputStream out = new ObjectOutputStream(file);
            out.writeObject(converted);
            out.close();
            file.close();
        }
    }
}
