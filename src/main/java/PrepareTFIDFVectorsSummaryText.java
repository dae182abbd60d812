/*
 * Builds output names from the rows of a tab-separated sentences file and pairs each name by
 * position with one line of a summaries file. Each summary has its "<t>" and "</t>" tags removed
 * and is scored through an IndriWrapper over one index. Each vector is saved, with Java
 * serialization, as a HashMap of term to score string under its built name.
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

public class PrepareTFIDFVectorsSummaryText {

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
    public static ArrayList<String> readSentencesData(String sentencesFileName) throws Exception{
        ArrayList<String> result = new ArrayList<>();
        File sentencesFile = new File(sentencesFileName);
        FileReader reader = new FileReader(sentencesFile);
        BufferedReader bf = new BufferedReader(reader);
        String line ;
        // Counts only data rows from 0, because the header is read before the loop starts.
        int lineIndex = 0;
        // skip the header line
        bf.readLine();
        while((line = bf.readLine()) != null){
            // Column 1 is the document name and column 2 is the sentence index; for a first data
            // row "x\tdoc7\t3" the name is "doc7_3_0".
            String docname = line.split("\t")[1];
            String sentenceIndex = line.split("\t")[2];
            // Appending the row index keeps names distinct even when two rows share a document and
            // sentence index.
            result.add(docname+"_"+sentenceIndex+"_"+lineIndex);
            lineIndex++;
        }
        bf.close();
        reader.close();
        return result;
    }




    /**
     * Summary line k goes to the k-th data row of the sentences file; extra summary lines make
     * fnames.get throw IndexOutOfBoundsException.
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
            // Removes the tag markers so only the enclosed text is parsed.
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
        String sentencesFile = args[1];
        String summariesFile = args[2];
        String outputDir = args[3];
        QueryEnvironment qe = new QueryEnvironment();
        qe.addIndex(indexPath);

        ArrayList<String> fnames = readSentencesData(sentencesFile);

        IndriWrapper indri = new IndriWrapper(qe, new HashMap<String, Integer>(),new HashMap<String, Integer>(),0);
        HashMap<String, HashMap<String, Double>> sentenceVectors = getSentenceVectors(fnames,indri,summariesFile);
        File outDir = new File(outputDir);
        if(!outDir.exists()){
            outDir.mkdirs();
        }
        // Iterates in name order, so a row without a matching summary line gets a null vector and
        // convert throws NullPointerException.
        for(String fname : fnames){
            HashMap<String, Double> tfidf = sentenceVectors.get(fname);
            HashMap<String, String> converted = convert(tfidf);
            FileOutputStream file = new FileOutputStream(outputDir + "/" + fname);
            ObjectOutputStream out = new ObjectOutputStream(file);
            out.writeObject(converted);
            out.close();
            file.close();
        }
    }
}
