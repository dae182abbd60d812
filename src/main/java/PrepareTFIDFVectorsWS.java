/*
 * Exports a TF-IDF vector for each docno in a working-set file, using one Indri index. It resolves
 * the docnos to internal ids and fetches all document vectors in one call. Each vector is scored
 * through an IndriWrapper given empty statistics. main pairs each vector with a docno by position
 * and saves it, with Java serialization, as a HashMap of term to score string.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import lemurproject.indri.DocumentVector;
import lemurproject.indri.QueryEnvironment;

class PrepareTFIDFVectorsWS {
    /**
     * Converts each Double score to its string form; a null score would throw
     * NullPointerException.
     */
    public static HashMap<String, String> convert(HashMap<String, Double> inp){
        HashMap<String, String> result = new HashMap<String, String>();
        Set<String> keySet = inp.keySet();
        for(String key : keySet){
            result.put(key, inp.get(key).toString());
        }
        return result;
    }
    /**
     * Copies the list into an array in order for the metadata lookup; main relies on getting back
     * one id per docno in that same order.
     */
    public static int[] getDocsIds(QueryEnvironment qe, ArrayList<String> docnos) throws Exception {
        String[] docNames = new String[docnos.size()];
        int index = 0;
        for(String docno : docnos){
            docNames[index] = docno;
            index++;
        }
        return qe.documentIDsFromMetadata("docno", docNames);
    }

    public static ArrayList<String> readWorkingSet(String workingSetFileName) throws Exception{
        ArrayList<String> result = new ArrayList<>();
        File workingSetFile = new File(workingSetFileName);
        FileReader reader = new FileReader(workingSetFile);
        BufferedReader bf = new BufferedReader(reader);
        String line ;
        while((line = bf.readLine()) != null){
            // Field 2 of a space-separated line is kept and the query field is dropped, so a
            // document listed under several queries appears several times.
            String docname = line.split(" ")[2];
            result.add(docname);
        }
        bf.close();
        reader.close();
        return result;
    }
    public static void main(String[] args) throws Exception{
        String indexPath = args[0];
        String workingSetFileName = args[1];
        String outputDir = args[2];
        QueryEnvironment qe = new QueryEnvironment();
        qe.addIndex(indexPath);

        ArrayList<String> workingSet = readWorkingSet(workingSetFileName);
        int[] docIds = getDocsIds(qe, workingSet);
        DocumentVector[] docVectors = qe.documentVectors(docIds);
        // No extra statistics: empty maps and a count of 0.
        IndriWrapper indri = new IndriWrapper(qe, new HashMap<String, Integer>(),new HashMap<String, Integer>(),0);
        int index = 0;
        File outDir = new File(outputDir);
        if(!outDir.exists()){
            outDir.mkdirs();
        }
        for(DocumentVector docVector : docVectors){
            // index follows the vector's position, so it selects the docno at the same position in
            // workingSet.
            HashMap<String, Double> tfidf = indri.getTFIDFOfDocumet(docVector);
            HashMap<String, String> converted = convert(tfidf);
            String docno = workingSet.get(index);
            // A docno that appears more than once rewrites the same file each time.
            FileOutputStream file = new FileOutputStream(outputDir + "/" + docno);
            ObjectOutputStream out = new ObjectOutputStream(file);
            out.writeObject(converted);
            out.close();
            file.close();
            index++;
        }
    }
}
