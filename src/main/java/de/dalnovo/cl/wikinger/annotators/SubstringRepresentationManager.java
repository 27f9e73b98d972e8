/*
 * Counts three-character substrings of lowercased words and gives each one a numeric id, so that
 * words can be turned into substring features. The building methods (createSubstringMapFromFile,
 * createSubstrMap, createSubstrMapFromSegments) pass every token through extractSubstrings into a
 * count map. They then hand that map to storeMapToFile, which writes one tab-separated line of
 * substring, id and frequency per entry, most frequent first. On the lookup side, loadSubstrMap
 * reads such a file once into the shared static substringLex, and getSubstringRepresentation reads
 * ids from it, so loadSubstrMap must succeed before any lookup.
 */
package de.dalnovo.cl.wikinger.annotators;

import de.dalnovo.cl.wikinger.walu.io.IWaRPStream;
import de.dalnovo.cl.wikinger.walu.io.WaluRichParagraph;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class SubstringRepresentationManager {

    /**
     * Maps each substring to its id, kept as the id text from the map file. It stays null until
     * loadSubstrMap reads a file without error, and every caller in the JVM shares it.
     */
    static HashMap<String,String> substringLex;

    /**
     * Used with find rather than matches, so it hits a digit anywhere in the string; this keeps
     * substrings containing digits out of written maps.
     */
    private static Pattern hasNum = Pattern.compile("[0-9]");

    public SubstringRepresentationManager() {
    }

    public SubstringRepresentationManager(String filePath) {

    }

    /*
    Create map for substring representation
     */
    public static void main(String[] args) {
        // The result is written next to the input, at the input path plus ".map".
        SubstringRepresentationManager littleManager = new SubstringRepresentationManager();
        littleManager.createSubstringMapFromFile( "Z:/WIKINGER/corpus/WaluXml/utfCorpus.txt");
    }

    /**
     * For "haus" at windowPos 2 the trigrams are "hau" and "aus"; if only "hau" is in the map,
     * with id 7, the single entry "su2_7" is appended to contextList. Words of one or two
     * characters are looked up whole, and an empty word looks up the empty string.
     */
    public static void getSubstringRepresentation(String lcWord, ArrayList<String> contextList, int windowPos) {
        // Ids are gathered in trigram order and nulls for unknown substrings are dropped
        // afterwards, so the output order follows the word.
        ArrayList<String> tmp = new ArrayList<String>();
        // words shorter than three characters are looked up whole
        if (lcWord.length() < 3) {
            tmp.add(getRegisteredSubstringAsInt(lcWord));
        } else {
            // A word of length n gives n - 2 overlapping trigrams.
            for (int i = 0; i + 3 <= lcWord.length(); i++) {
                tmp.add(getRegisteredSubstringAsInt(lcWord.substring(i, i + 3)));
            }
        }
        for (int i = 0; i < tmp.size(); i++) {
            if (tmp.get(i) != null) {
                contextList.add("su" + windowPos + "_" + tmp.get(i));
            }
        }
    }

    /**
     * Loads only while the map is unset, so a later call with another path keeps the old map. If
     * reading fails the field stays null and the next call tries again.
     */
    public static void loadSubstrMap(String mapPath) {
        if (substringLex == null) {
            substringLex = readSubstringLex(mapPath);
        }
    }

    /**
     * Returns the substring itself if it is a key in the loaded map, else null.
     */
    private static String getRegisteredSubstring(String sub) {
        if (substringLex.containsKey(sub)) {
            return sub;
        }
        return null;
    }

    /**
     * Returns null when the substring was absent from the map file or had frequency zero there.
     */
    private static String getRegisteredSubstringAsInt(String sub) {
        return substringLex.get(sub);
    }

    /*
         Read subString Hash from file and store it in a HashMap
          */
    private static HashMap<String, String> readSubstringLex(String path) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        System.out.println("Reading MapFile:" + path);
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("#")) {
                    System.out.println("comment:" + line);
                    continue;
                }
                // The key ends at the first tab and the id runs to the last tab, matching the
                // substring, id, frequency layout that storeMapToFile writes.
                String key = line.substring(0, line.indexOf((char) 9));
                String val = line.substring(line.indexOf((char) 9) + 1, line.lastIndexOf((char) 9));
                // Entries with frequency zero or below are left out, and a key that appears twice
                // keeps the later id.
                int frequency = Integer.parseInt(line.substring(line.lastIndexOf((char) 9) + 1));
                if (frequency > 0) {
                           hashMap.put(key, val);
                }
            }
            return hashMap;
        } catch (Exception e) {
            // Any malformed line, such as one without a tab or with a non-numeric frequency, or an
            // I/O error discards the whole map and yields null.
            System.out.println(e + " reading the following substring map file:" + path);
            return null;
        }
    }

    /*
       Build a substring frequency map from a text file
        */
    private void createSubstringMapFromFile(String filePath) {
        HashMap<String,Integer> subStrMap = new HashMap<String, Integer>();
        // One Tokenizer instance serves every line, and each token is lowercased before counting.
        Tokenizer toky = Tokenizer.getInstance();
        try {
            // try to open the inputstream from the file
            FileInputStream inputStream = new FileInputStream(filePath);
            // make a reader with a UTF-8 charset
            Reader reader = new InputStreamReader(inputStream, "UTF-8");
            // now make a BufferedReader for efficient reasons
            BufferedReader bufferedReader = new BufferedReader(reader);
            String token[];
            //read in the first line of the file (we have a line based format)
            //from now on read..analyse..read..analyse until there are no more lines(word)
            String line = bufferedReader.readLine();
            while (line != null) {
                token = toky.tokenizeIt(line);
                for(int j=0;j<token.length;j++) {
                    extractSubstrings(token[j].toLowerCase(),subStrMap);
                }
                line = bufferedReader.readLine();
            }
            bufferedReader.close();
            storeMapToFile(subStrMap,filePath + ".map");
        }catch (Exception e) {
            System.out.println(e + " during creation of the substring map!");
        }
    }

    /**
     * One- and two-character tokens are counted whole and longer ones as trigrams, so "maus" adds
     * one each to "mau" and "aus". An empty token adds nothing because the window loop never runs.
     */
    public static void extractSubstrings(String t,HashMap<String,Integer> subStrMap) {
        if(t.length() < 3 && t.length() > 0) {
            addToSubstringMap(t,subStrMap);

        } else {
            for(int i=0;i + 3  <= t.length();i++) {
                addToSubstringMap(t.substring(i,i+3),subStrMap);
            }
        }
    }

    /**
     * Entries are sorted ascending by count and walked from the end, so the most frequent
     * substring is written first. Ids start at 1 and rise only for lines actually written, so they
     * stay gapless: counts {aus=5, a1b=9, hau=2} give "aus 1 5" and "hau 2 2". Equal counts follow
     * the HashMap's iteration order, and errors are printed, not thrown.
     */
    public static void storeMapToFile(HashMap<String,Integer> sMap,String fileName) {
        try (Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName) ,"UTF-8"))) {
            Object[] sortedEntries= sMap.entrySet().toArray();
            Arrays.sort(sortedEntries, new MyComparator());
            int key = 0;
            for(int i=sortedEntries.length-1;i >=0;i--) {
                String sub = (String)((Map.Entry)sortedEntries[i]).getKey();
                Integer freq =(Integer) ((Map.Entry)sortedEntries[i]).getValue();
                if(!hasNum.matcher(sub).find()) {
                    key++;
                out.write(sub + "\t" + key + "\t" + freq +
                         System.getProperty("line.separator"));
                }
            }
        } catch (Exception e) {
            System.out.println(e + " writing substrMapFile: " + fileName);
        }
    }

    /**
     * The first occurrence stores 1 and each later one adds one.
     */
    private static void addToSubstringMap(String sub, HashMap<String,Integer> subStrMap) {
        if(subStrMap.containsKey(sub)) {
            subStrMap.put(sub,subStrMap.get(sub) + 1);
        }   else {
            subStrMap.put(sub,1);
        }
    }

    /**
     * Orders Map.Entry objects by their Integer value, smallest first.
     */
    private static class MyComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            return
                    (((Integer)((Map.Entry)o1).getValue()).compareTo((Integer)((Map.Entry)o2).getValue()));
        }
    }

    /*
      Build a substring frequency map from the classifiables of a stream
       */
       public void createSubstrMapFromSegments(IWaRPStream ds,String mapPath) {
           // Paragraphs whose classifiables are null are skipped. The map is written to mapPath
           // only once the stream is exhausted.
           HashMap<String,Integer> subStrMap = new HashMap<String, Integer>();
           while (ds.hasNext()) {
               WaluRichParagraph wrp = ds.nextToken();
               Classifiable[] classifiables = wrp.getClassifiables();
               if (classifiables == null) {
                   continue;
               }
               for(int j=0;j<classifiables.length;j++) {
                    extractSubstrings(classifiables[j].getText().toLowerCase(),subStrMap);
               }
          }
           storeMapToFile(subStrMap,mapPath);
       }

    /**
     * Static form of createSubstrMapFromSegments with the same steps, usable without an instance.
     */
    public static void createSubstrMap(IWaRPStream ds,String mapPath) {
        HashMap<String,Integer> subStrMap = new HashMap<String, Integer>();
        while (ds.hasNext()) {
            WaluRichParagraph wrp = ds.nextToken();
            Classifiable[] classifiables = wrp.getClassifiables();
            if (classifiables == null) {
                continue;
            }
            for(int j=0;j<classifiables.length;j++) {
                extractSubstrings(classifiables[j].getText().toLowerCase(),subStrMap);
            }
        }
        storeMapToFile(subStrMap,mapPath);
    }

        }
