/*
 * Turns paragraph files into serialized TF-IDF vectors, one query at a time on a pool of 20
 * threads. For each query line, readQueries builds a name by joining the query's words with
 * underscores; that name is both the input file under inputDir and the output folder under
 * outputDir. A Vectorizer reads its file line by line and takes the text in the second
 * tab-separated field. It scores that text through one shared IndriWrapper and writes each vector
 * as a serialized map of term to string value.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lemurproject.indri.QueryEnvironment;

public class PrepareTFIDFVectorsParagraphs
{

    /**
     * Maps each TF-IDF value to its toString form, so the serialized map holds only Strings.
     * Example: 0.25 becomes "0.25".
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

    /**
     * Here it is run by the executor pool, which calls run on a pool thread, rather than started
     * as a thread itself.
     */
    public static class Vectorizer extends Thread
    {
        String fname;
        String outDir;
        String query;
        IndriWrapper indri;

        Vectorizer(String fname, String outDir, String query, IndriWrapper indri)
        {
            this.fname  = fname;
            this.outDir = outDir;
            this.indri  = indri;
            this.query   = query;
        }

        @Override
        public void run()
        {
            File file       = new File(fname);
            FileReader fr   = null;
            try
            {
                fr = new FileReader(file);
            }
            catch(FileNotFoundException e)
            {
                e.printStackTrace();
                System.exit(1);
            }
            BufferedReader br   = new BufferedReader(fr);
            File f = new File(outDir + "/" + query + "/");
            if(!f.exists()) f.mkdirs();
            try
            {
                int index = 0;
                String par;
                while((par = br.readLine()) != null)
                {   
                    // spread the output files over up to 1000 subdirectories
                    int subDir = index % 1000;
                    File dir = new File(outDir + "/" + query + "/" + subDir + "/"); 
                    if(!dir.exists()) dir.mkdirs();
                    // Each line needs a tab; the text after the first tab and before any second
                    // one is vectorized.
                    HashMap<String, Double> tfidf   = indri.getTFIDFOfText(indri.parseText(par.split("\t")[1]));
                    HashMap<String, String> converted = convert(tfidf);  
                    FileOutputStream outfile = new FileOutputStream(outDir + "/" + query + "/" + subDir + "/" +  index);
                    ObjectOutputStream out = new ObjectOutputStream(outfile);
                    out.writeObject(converted);
                    out.close();
                    outfile.close();
                    index++;                
                }
                br.close();
            }
            catch(Exception e)
            {
                e.printStackTrace();
                System.exit(1);
            }

        }
    }


    /**
     * Example: "7:red apple" becomes "red apple", then "_red_apple", and dropping the first
     * character gives "red_apple". Repeated spaces produce empty words and so doubled underscores.
     */
    public static ArrayList<String> readQueries(String fname) throws Exception
    {
        ArrayList<String> result = new ArrayList<>();
        File file = new File(fname);
        FileReader fr = new FileReader(file);
        BufferedReader br = new BufferedReader(fr);
        String line;

        while((line = br.readLine()) != null)
        {
            String cleanQuery = line.split(":")[1].replace("\n", "");
            String name = "";
            for(String q : cleanQuery.split(" "))
            {
                name += "_" + q;
            }
            name = name.substring(1);

            result.add(name);
        }
        br.close();

        return result;

    }

    public static void main(String[] args) throws Exception
    {
        String indexPath        = args[0];
        String inputDir         = args[1];
        String queriesFile      = args[2];
        String outputDir        = args[3];
      
        QueryEnvironment qe = new QueryEnvironment(); 
        qe.addIndex(indexPath);


        IndriWrapper indri = new IndriWrapper(qe, new HashMap<String, Integer>(), new HashMap<String, Integer>(), 0L); 
        ArrayList<String> queries = readQueries(queriesFile);

        File outDir = new File(outputDir);
        
        ExecutorService pool = Executors.newFixedThreadPool(20);
        
        if(!outDir.exists()) outDir.mkdirs();
        
        for(String query : queries)
        {
            String fname = inputDir + "/" + query;

            Vectorizer t = new Vectorizer(fname, outputDir, query, indri);
            pool.execute(t);
        }

        // shutdown accepts no new tasks but lets queued ones run; main returns without waiting,
        // and the JVM stays up until the pool threads finish.
        pool.shutdown();

    }
}
