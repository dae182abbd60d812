/*
 * Pairs line i of a summaries file with name i of a separate list file, strips "<t>" and "</t>"
 * from each summary, and scores it through an IndriWrapper over one index. Each vector is saved,
 * with Java serialization, as a HashMap of term to score string in a file named after its entry.
 * The list order is the only link between names and summaries.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import lemurproject.indri.QueryEnvironment;

public class PrepareTFIDFVectorsSummaries {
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
     * Each whole line is one name, in file order.
     */
    public static ArrayList<String> readData(String fname) throws Exception{
        ArrayList<String> result = new ArrayList<>();
        File dataFile = new File(fname);
        FileReader reader = new FileReader(dataFile);
        BufferedReader bf = new BufferedReader(reader);
        String line ;
        while((line = bf.readLine()) != null){

            String docname = line.replace("\n","");

            result.add(docname);
        }
        bf.close();
        reader.close();
        return result;
    }




    /**
     * Alignment is purely positional: a summaries file with more lines than names makes fnames.get
     * throw IndexOutOfBoundsException, and a repeated name keeps only its last summary.
     */
    public static HashMap<String, HashMap<String, Double>> getSentenceVectors(ArrayList<String> fnames, IndriWrapper indri,
                                                                              String summarizationFname) throws Exception {
        HashMap<String, HashMap<String, Double>> result = new HashMap<>();
        File summariesFile = new File(summarizationFname);
        FileReader reader = new FileReader(summariesFile);
        BufferedReader bf = new BufferedReader(reader);
        int lineIndex = 0;
        String line;
        while((line = bf.readLine()) != null){
            String fname = fnames.get(lineIndex);
            String summary = line;
            // Only the text between the tags reaches parseText; for "<t>a</t> <t>b</t>" the text
            // becomes "a b".
            summary = summary.replace("<t>","");
            summary = summary.replace("</t>","");
            HashMap<String, Double> tfidf = indri.getTFIDFOfText(indri.parseText(summary));
            result.put(fname, tfidf);
            lineIndex ++;
        }
        bf.close();
        return result;
    }
    public static void main(String[] args) throws Exception{
        String indexPath = args[0];
        String dataFile = args[1];
        String summariesFile = args[2];
        String outputDir = args[3];
        QueryEnvironment qe = new QueryEnvironment();
        qe.addIndex(indexPath);

        ArrayList<String> fnames = readData(dataFile);

        IndriWrapper indri = new IndriWrapper(qe, new HashMap<String, Integer>(),new HashMap<String, Integer>(),0);
        HashMap<String, HashMap<String, Double>> sentenceVectors = getSentenceVectors(fnames,indri,summariesFile);
        File outDir = new File(outputDir);
        if(!outDir.exists()){
            outDir.mkdirs();
        }
        // Iterating the name list rather than the map keeps list order; a name with no summary
        // line yields null, and convert then throws NullPointerException.
        for(String fname : fnames){
            HashMap<String, Double> tfidf = sentenceVectors.get(fname);
            HashMap<String, String> converted = convert(tfidf);
            // A repeated name rewrites the same file.
            FileOutputStream file = new FileOutputStream(outputDir + "/" + fname);
            ObjectOutputStream out = new ObjectOutputStream(file);
            out.writeObject(converted);
            out.close();
            file.close();
        }
    }
}
