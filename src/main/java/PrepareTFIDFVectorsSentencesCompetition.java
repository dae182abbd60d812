/*
 * Builds TF-IDF vectors for both sentences of each line of a tab-separated pairs file and saves
 * each one, with Java serialization, as a HashMap of term to score string. It works against one
 * Indri index. The IndriWrapper it uses is given empty statistic maps and a count of 0. Pair
 * identifiers here are delimited by '$' and "**".
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Set;

import lemurproject.indri.QueryEnvironment;

public class PrepareTFIDFVectorsSentencesCompetition {
    /**
     * Stores every score as its Double.toString form; a null score would throw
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
    public static HashMap<String, HashMap<String, Double>> readSentencesData(String sentencesFileName, IndriWrapper indri) throws Exception{
        HashMap<String, HashMap<String, Double>> result = new HashMap<>();
        File sentencesFile = new File(sentencesFileName);
        FileReader reader = new FileReader(sentencesFile);
        BufferedReader bf = new BufferedReader(reader);
        String line ;
        while((line = bf.readLine()) != null){
            // Each line needs at least four tab-separated fields: identifier at index 1, outer
            // sentence at 2, inner sentence at 3.
            String pair = line.split("\t")[1];
            String sentenceOut = line.split("\t")[2];
            String sentenceIn = line.split("\t")[3].replace("\n","");
            // For pair "a$b**c**d", the part after '$' split on "**" gives "b", and the whole pair
            // split on "**" gives ["a$b","c","d"], so inName is "b**d" and outName is "a".
            String inName = pair.split("\\$")[1].split("\\*\\*")[0] + "**" + pair.split("\\*\\*")[2];
            String outName = pair.split("\\$")[0];

            // A name repeated on a later line replaces the vector stored earlier.
            result.put(inName,indri.getTFIDFOfText(indri.parseText(sentenceIn)));
            result.put(outName,indri.getTFIDFOfText(indri.parseText(sentenceOut)));
        }
        bf.close();
        reader.close();
        return result;
    }
    public static void main(String[] args) throws Exception{
        String indexPath = args[0];
        String sentencesFile = args[1];
        String outputDir = args[2];
        QueryEnvironment qe = new QueryEnvironment();
        qe.addIndex(indexPath);
        // No extra statistics are supplied: both maps are empty and the count is 0.
        IndriWrapper indri = new IndriWrapper(qe, new HashMap<String, Integer>(),new HashMap<String, Integer>(),0);

        HashMap<String, HashMap<String, Double>> sentenceVectors = readSentencesData(sentencesFile, indri);
        File outDir = new File(outputDir);
        if(!outDir.exists()){
            outDir.mkdirs();
        }
        Set<String> fnames = sentenceVectors.keySet();
        for(String fname : fnames){
            HashMap<String, Double> tfidf = sentenceVectors.get(fname);
            HashMap<String, String> converted = convert(tfidf);
            // The key becomes the file name unchanged, so an existing file with that name is
            // overwritten.
            FileOutputStream file = new FileOutputStream(outputDir + "/" + fname);
            ObjectOutputStream out = new ObjectOutputStream(file);
            out.writeObject(converted);
            out.close();
            file.close();
        }
    }
}
