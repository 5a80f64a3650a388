import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class wordCounter {
    HashMap<String, Long> counter;
    ArrayList<Map.Entry<String, Long>> sorted_entries;
        
    wordCounter()
    {
        counter = new HashMap<String, Long>();        
        sorted_entries = new ArrayList<Map.Entry<String, Long>>();
    }
    
    /**
     * Sorts descending by count plus 0.1 per character. Count 3 with length 4 (3.4) beats count 3
     * with length 2 (3.2). Count 3 with length 15 (4.5) outranks count 4 with length 2 (4.2).
     */
    void sort()
    {
        sorted_entries = new ArrayList<Map.Entry<String, Long>>(counter.entrySet());
        Collections.sort(sorted_entries, new Comparator<Map.Entry<String, Long>>() {
        	public int compare(Map.Entry<String, Long> o1, Map.Entry<String, Long> o2){
	        double val1 = o1.getValue().intValue() + o1.getKey().length() * 0.1;
	        double val2 = o2.getValue().intValue() + o2.getKey().length() * 0.1;
	        if( val1 == val2 )
	        	return 0;
	        
	            return val1 > val2 ? -1: 1;
        	}
        });
    }
    public void set(String txt)
    {
        int startP = 0;
        int endP = 0;
        BreakIterator bit;

            // The word iterator also returns spaces and punctuation as segments. reject() drops
            // them.
            bit = BreakIterator.getWordInstance();
            bit.setText(txt);
           
            startP = bit.first();
           
            while((endP = bit.next()) != BreakIterator.DONE)
            {
               count(txt.substring(startP , endP));
               startP = endP;
            }
            // Re-sorts after every call, so set(File) sorts once per line.
            sort();
    }

	public void set(File file)
	{
		try{
			BufferedReader br = new BufferedReader(new FileReader(file));
			String str;
			while((str = br.readLine()) != null)
			{
                set(str);
			}
		    br.close();

		}catch(FileNotFoundException e){
		    System.out.println(e);
		}catch(IOException e){
		    System.out.println(e);
		}
	}
    
    private void count(String word)
    {
    	if(reject(word))
    		return;
    	        
  		counter.put(word, (counter.containsKey(word))? counter.get(word)+1: 1);
    }
    
    private boolean reject(String txt)
    {
    	String[] reject_word ={" ", "　", ",", "、", ".", "。", "\n", "\r", "「", "」", "[", "]", "【","】",
			    				 "(", ")", "（", "）", "{", "}"};

    	// Spaces are removed only for the test. Accepted words are counted with their original
    	// spacing.
    	txt = txt.replace(" ", "");    	
    	txt = txt.replace("　", "");
    	
    	if( txt.length() == 0 )
    		return true;
    	
    	// A lone hiragana or katakana character is not counted.
    	if( txt.length() == 1 )
    	{    		
    		if( txt.charAt(0) >= 'あ' && txt.charAt(0) <='ん' )
    			return true;
    		if( txt.charAt(0) >= 'ア' && txt.charAt(0) <='ン' )
    			return true;    			    		
    	}
    	
    	for( int i = 0; i < reject_word.length; i++ )
    	{
    		if( txt.equals(reject_word[i]) )
    			return true;
    	}
    	return false;
    }
    
    public void print()
    {
		for(Map.Entry<String, Long> ent: sorted_entries){
			if( isKanji(ent.getKey()) )
	        	System.out.println(ent.getValue() + "\t★" + ent.getKey());
			else if( isKatakana(ent.getKey()) )
	        	System.out.println(ent.getValue() + "\t☆" + ent.getKey());
	        else    		
	        	System.out.println(ent.getValue() + "\t" + ent.getKey());
	    }    	
    }
    
    boolean isJapanese(String text) {
        Matcher m = Pattern.compile("([\\p{InHiragana}\\p{InKatakana}])")
                .matcher(text);
        if ((m.find()) || (isKanji(text)))
            return true;

        return false;
    }

    boolean isKanji(String text) {
      Matcher m = Pattern.compile("^[一-龠]*$")
          .matcher(text);  
      return m.find();
    }
    
    boolean isKatakana(String text) {
        Matcher m = Pattern.compile("^[ァ-ヶ]+$")
                   .matcher(text);
        return m.find();
    }
        
    public String toString(int thr_len, int thr_num, int top, boolean bjap)
    {
    	String ret = "";
		int cnt = 0;
		for(Map.Entry<String, Long> ent: sorted_entries){
			// With bjap, only keys that are all kanji or all katakana get through.
			if( bjap && (!isJapanese(ent.getKey()) || !isKanji(ent.getKey()) && !isKatakana(ent.getKey())) )
				continue;
			// Length also ranks, so a lower count can come before a higher one.
			if( ent.getValue() <= thr_num)
				continue;
			if( ent.getKey().length() <= thr_len )
				continue;
			
			ret += "(" + ent.getValue() + ")" + ent.getKey() + "\n";
			// A top of 0 or less is never matched, so the output has no cap.
			if( ++cnt == top )
				break;
	    }
		return ret;
    }
    
    // writes the ranked words to fn as print() shows them
    public void save(String fn)
    {
		try{
			BufferedWriter bw = new BufferedWriter(new FileWriter(fn));
			for(Map.Entry<String, Long> ent: sorted_entries){
				String mark = isKanji(ent.getKey())? "★": isKatakana(ent.getKey())? "☆": "";
				bw.write(ent.getValue() + "\t" + mark + ent.getKey() + "\n");
			}
			bw.close();
		}catch(IOException e){
		    System.out.println(e);
		}
    }
}
