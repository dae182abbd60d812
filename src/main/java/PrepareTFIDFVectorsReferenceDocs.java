/*
 * Computes a TF-IDF vector for each line of a tab-separated sentence file. Each vector is written,
 * serialized as a map of term to string value, to a file named by the sentence id.
 * getSentenceVectors holds all vectors in memory before main writes any file.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Set;

import lemurproject.indri.QueryEnvironment;

public class PrepareTFIDFVectorsReferenceDocs
{
    /**
     * Every Double value becomes its toString form, so the serialized map holds only Strings.
     */
    public static HashMap<String, String> convert(HashMap<String, Double> inp)
    {
        HashMap<String, String> result = new HashMap<>();
        Set<String> keySet = inp.keySet();
        for(String key : keySet)
        {
            result.put(key, inp.get(key).toString());
        }

        return result;
    }

    public static HashMap<String, HashMap<String, Double>> getSentenceVectors(IndriWrapper indri, String sentencesFname) throws Exception
    {
        HashMap<String, HashMap<String, Double>> result = new HashMap<>();
        File sentencesFile      = new File(sentencesFname);
        FileReader reader       = new FileReader(sentencesFile); 
        BufferedReader bf       = new BufferedReader(reader);

        String line;
        while((line = bf.readLine()) != null)
        {
            // The id is the second tab-separated field and the text the third; a repeated id keeps
            // the last sentence's vector.
            String id       = line.split("\t")[1];
            String sentence = line.split("\t")[2];
            HashMap<String, Double> tfidf = indri.getTFIDFOfText(indri.parseText(sentence));
            result.put(id, tfidf);
        }
        bf.close();

        return result;
    }

    public static void main(String[] args) throws Exception
    {
        String indexPath        = args[0];
        String sentencesFile    = args[1];
        String outputDir        = args[2];
       
        File outDir = new File(outputDir);
        if(!outDir.exists()) outDir.mkdirs();
 
        QueryEnvironment qe = new QueryEnvironment(); 
        qe.addIndex(indexPath);


        // The wrapper gets two empty maps and 0L, with no working-set statistics.
        IndriWrapper indri = new IndriWrapper(qe, new HashMap<String, Integer>(), new HashMap<String, Integer>(), 0L);
        HashMap<String, HashMap<String, Double>> sentenceVectors = getSentenceVectors(indri, sentencesFile);
       
        Set<String> fnames = sentenceVectors.keySet(); 

        for(String fname : fnames)
        {
            HashMap<String, Double> tfidf   = sentenceVectors.get(fname);
            HashMap<String, String> converted = convert(tfidf);  
            // The id is used directly as the file name under outputDir, so an existing file of
            // that name is overwritten.
            FileOutputStream file = new FileOutputStream(outputDir + "/" + fname);
            ObjectOutputStream out = new ObjectOutputStream(file);
            out.writeObject(converted);
            out.close();
            file.close(); 
        }
     
    }
}
