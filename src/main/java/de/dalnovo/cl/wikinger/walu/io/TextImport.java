/*
 * Turns a plain text file into a list of typed paragraph tokens. getTextLines fills two parallel
 * lists: the lines, and a three-int attribute record for each line. A fixed chain of passes then
 * rewrites both lists in place: header and footnote marking, optional column splitting with user
 * dialogs, dehyphenation, and filling in missing page numbers. Each pass relies on codes set by
 * earlier ones; for example, completeMissingPagenumbers parses the "endOfPage_N" labels written
 * during header marking. linesToParagraphsToTokens finally merges lines into tokens.
 */
package de.dalnovo.cl.wikinger.walu.io;

import de.dalnovo.cl.wikinger.walu.RegexCollection;
import de.dalnovo.cl.wikinger.walu.gui.MsgBoxForImport;
import de.dalnovo.cl.wikinger.walu.textentities.Token;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextImport
{
	/**
	 * Output list; every line or merged line group adds its text token, a newline token and
	 * sometimes a second newline token.
	 */
	ArrayList<Token> tokensV = new ArrayList<Token>(); 	        
	/**
	 * Kept index-aligned with lAttr; every insert or remove in the passes below is done on both
	 * lists at the same index.
	 */
	private ArrayList<String>lines =new ArrayList<String>();
	// per line: [0] line type, [1] layout hint, [2] position of a whitespace gap
	private ArrayList<int[]> lAttr =new ArrayList<int[]>();
	RegexCollection regexlib = new RegexCollection();
    private String newline = "\n";
	/**
	 * Line distances between page breaks, used only for the size report in getTextLines.
	 */
	int lastPgbrPosition, maxPageLength;	
	/**
	 * Set when the user chooses answer 4 in detectColumns, so later column blocks are split
	 * without a dialog.
	 */
	boolean columnCheckWithoutQuestions = false;
	/**
	 * Cleared by answer 3 in detectColumns, which ends the column scan.
	 */
	boolean columnCheck = true;


	public ArrayList<Token>importtext(String textpath)
	{
		System.out.println("Importing Textfile");
	                
        getTextLines(textpath); 
        
        markHeaderAndFootnotes();

        if(columnCheck) detectColumns();

        dehyphenize();
                       
        completeMissingPagenumbers();
            
        linesToParagraphsToTokens();
        
        return tokensV;
	}


    private void getTextLines(String textpath)
    {
	    int cnt = 0;
	    lastPgbrPosition=0;
	    maxPageLength = 0;
	    int maxLineLength = 0;
	    int x;
	    // One array is reused for every line, so it is cloned when stored; without the clone all
	    // lines would share one record.
	    int [] attr = new int[3];	    

	    try
		{		
	    	
	        BufferedReader f = new BufferedReader(new FileReader(textpath));     
	        String line;   
	        while((line=f.readLine())!=null)
	        {  
	           for(int i=0;i<=2;i++) attr[i]=0; 
	           if(line.length()>maxLineLength) maxLineLength = line.length();
	           if(line.length()< 2 && newPage(line)){
                   attr[0] = 1;                   
	           	   if((cnt-lastPgbrPosition)>maxPageLength) maxPageLength = (cnt-lastPgbrPosition);
	               lastPgbrPosition = cnt;
	           }
	           else {
	        	   if(line.length()<1) {
	        		   attr[0]=2; line ="";
	        	   }
	        	   else {
	        		  // Type 3 marks a line starting with a number, a candidate footnote or page
	        		  // number.
	        		  if ((x=regexlib.extractLeftNumber(line))>0) attr[0]=3;
	        		  // attr[2] holds the gap position; the value 1 means "no gap", because
	        		  // detectColumns only treats values above 1 as gaps.
	        		  if ((x=regexlib.getPositionOfWhitespaceSequence(line))>0) {
	        		     attr[1]=1; attr[2]=x;
	        		  }
	        		  else attr[2] = 1;	        		  
	        		  // Later tests override the layout hint; hint 3 (short line ending in
	        		  // punctuation) stops paragraph merging after this line.
	        		  if (regexlib.testIndentedLine(line)) attr[1]= 2;
	        	      if (line.length()< 62 && regexlib.testEndsWithPunctuationMark(line)) attr[1]= 3;
	        	   }
	           }    
	           lines.add(line);
	   	       lAttr.add(attr.clone());
	   	       cnt++;
	   	       if(cnt>2000000) break;
            }	        
	        f.close();
	        System.out.println("MaxNbrOfLinesPerPage: "+maxPageLength+" MaxNbrOfChrPerLine: "+maxLineLength);	        	        
		}
		catch (IOException e)	{	System.out.println("Fehler Lesen der Textdatei: "+ textpath+" :: "+e);	
		}
    }


	
	private void markHeaderAndFootnotes()
	{
        int[] positions = new int[4];
        int cnt, x;	
        int indexOfLastFN = 0, nbrOfLastFN = 0;        
        boolean previousPageHasFN = false;
      
        cnt=0;
        // Classifies the top line of the first page, which has no preceding page break; the
        // returned number is not used.
        x = categorizeFirstLine(cnt);   
        
        for (int i=0; i<lines.size(); i++)
        {
    	   // Each page break is labelled from the page number on the next page's first line, e.g.
    	   // "12" there gives "endOfPage_11".
    	   if(lAttr.get(i)[0]==1) {
           	 if ((x=categorizeFirstLine(i+1))>0) 
        	       lines.set(i, "endOfPage_"+String.valueOf(x-1));        	
        	 else lines.set(i,"endOfPage");

        	// positions: [0] last line of the footnote block, [1]..[2] unnumbered continuation
        	// lines at its top, [3] footnote number or -1.
        	positions = markFootnotes(i, nbrOfLastFN);
        	        	     		   
        	if(positions[0] > 0){       
    		   // Only checked when an earlier page had a footnote, the previous page had none and past
    		   // the first 50 lines.
    		   if (positions[1] > 0 && indexOfLastFN > 0 &&
    			   previousPageHasFN == false && i>50
    		   )
    			  checkFNspreadedOverThreepages(positions, indexOfLastFN);    			  

    		   // move the continued footnote lines behind the last footnote of the previous page
    		   if (positions[1] > 0 && previousPageHasFN){
    			        // Each continuation line is inserted just after the previous page's last
    			        // footnote; that index is below j, so the original moves to j+1 and is
    			        // removed there, keeping the list size unchanged.
    			        for (int j=positions[1]; j<positions[2]; j++){
    			        	lines.add(++indexOfLastFN, lines.get(j)); 	
    				        lAttr.add(indexOfLastFN, lAttr.get(j)); 	    		    
    		                lines.remove(j+1);
    		            	lAttr.remove(j+1);
    			        }        							
    		   }   				
    		   indexOfLastFN = positions[0];  
    		   // Only a found footnote number replaces the reference, so the -1 of an unnumbered
    		   // indented block leaves it as it is.
    		   if (positions[3] > 0 ) nbrOfLastFN = positions[3];
    		   previousPageHasFN = true;
    		  }      			
    		  else { 
    		    	previousPageHasFN=false;
    		  }
           }
        }    	
    }
		
	
	/**
	 * Walks upward from the line before the page break. It skips empty lines, then scans the text
	 * block above and accepts it as footnotes when an empty line lies above it. The block also
	 * needs a plausible number, or indentation combined with an earlier footnote, and no page
	 * break in the five lines above it. The first number met counts as plausible if it is below 10
	 * or within 9 of the last footnote number; for example, with last footnote 14, "17" passes
	 * (difference squared 9 < 100) and "40" fails.
	 */
	private int[] markFootnotes(int cnt, int nbrOfLastFN){
		
		  cnt--;
		  int c;
		  int[] positions = new int[4];
		  boolean lftnbr, indented;
		
		  for(int ix=0;ix<=3;ix++) positions[ix]=0;
		  lftnbr = false; indented = true;
		  while(cnt>0 && lAttr.get(cnt)[0]==2) cnt--;
		  while(cnt>0 && (lAttr.get(cnt)[0]==0 || lAttr.get(cnt)[0]==3)) {
		 	  if (lftnbr == false && lAttr.get(cnt)[0]==3) {
		 		 c = regexlib.extractLeftNumber(lines.get(cnt));
				 if ((  (c-nbrOfLastFN) * (c-nbrOfLastFN) <100) ||(c < 10) ) {
					 lftnbr = true;
					 positions[3] = regexlib.extractLeftNumber(lines.get(cnt));
				 }			 	  
			 }
			 if(lines.get(cnt).startsWith("  ")==false) indented = false;
		 	 cnt--; 
		  }
		  boolean nearTop = false;
		  // nearTop rejects a block that starts within five lines of a page break, for example a
		  // short page made only of text.
		  for( int i=cnt; (i>0 && i>cnt-6); i--) if(lAttr.get(i)[0]==1) nearTop=true;
		  
		  if(cnt>0 && lAttr.get(cnt)[0]==2 
				  && (lftnbr || (indented && nbrOfLastFN>0)) && !nearTop)
		  { 
		    // Plain lines right after the empty line continue a footnote from the previous page;
		    // they become type 10 and their range goes into [1] and [2].
		    cnt++; 
	        if (lAttr.get(cnt)[0]==0) {   
	           	positions[1] = cnt;
	        	lAttr.get(cnt)[0] = 10;  
	        	cnt++;
	        	while(lAttr.get(cnt)[0]==0) {
	        		lAttr.get(cnt)[0] = 10; cnt++;
	        	}
	        	positions[2] = cnt;
	        }
		    // The block ends at an empty line, the page break or the end of the list.
		    while (cnt<lines.size() && lAttr.get(cnt)[0]!=2 && lAttr.get(cnt)[0]!=1) {
		    	// In the rest of the block, plain lines become continuations (10) and numbered
		    	// lines become footnote starts (11); clearing the hint keeps merging from stopping
		    	// inside a footnote.
		    	if (lAttr.get(cnt)[0]==0) lAttr.get(cnt)[0] = 10; 
		    	if(lAttr.get(cnt)[0]==3) { lAttr.get(cnt)[0] = 11;  }
		    	lAttr.get(cnt)[1] = 0; cnt++;
		    }
		    positions[0]=cnt-1;
		  }
		  if(lftnbr==false && indented) positions[3]= -1;
		  return positions;
	 }

	
	/**
	 * Covers a footnote continued across a page that had no footnote of its own. It walks back
	 * from the current continuation over the middle page, collecting its trailing lines that are
	 * neither empty nor type 0. It then checks that the page before ends exactly at indexOfLastFN.
	 * If so, it adds that page's last footnote (10 lines back to an 11 start) and asks the user.
	 * On answer 1, the middle block and the current continuation are moved, in that order, behind
	 * indexOfLastFN.
	 */
	private void checkFNspreadedOverThreepages(int[] positions, int indexOfLastFN)
	{
		int cnt = positions[1] - 1;
		StringBuffer sb = new StringBuffer("");
		int start, end;

         while (cnt > indexOfLastFN &&  lAttr.get(cnt)[0]!=1)cnt--;
         while (cnt > indexOfLastFN &&  lAttr.get(cnt)[0]==2) cnt--;
 		 end = cnt + 1;
 		 while(cnt > indexOfLastFN &&  lAttr.get(cnt)[0]!=2 && lAttr.get(cnt)[0]!=0)
 		 	    {sb.append(lines.get(cnt)+newline); cnt--; }
		 start = cnt -1;
 		  while(cnt > indexOfLastFN &&  lAttr.get(cnt)[0]!=1) cnt--;
 		  while(cnt > indexOfLastFN &&  lAttr.get(cnt)[0]==2) cnt--;
 		  // Only when the previous footnote ends right at that earlier page's break.
 		  if(cnt ==indexOfLastFN)           
 		  {  
 			 sb.insert(0,lines.get(cnt)+newline+newline);
 	         while (cnt>0 && lAttr.get(cnt)[0] == 10) {
 	        	 cnt--; sb.insert(0,lines.get(cnt)+newline);
 	         }
 	         cnt--;  
 	         System.out.println(cnt);
 	         if(lAttr.get(cnt)[0] == 11){
 	        	sb.insert(0,lines.get(cnt)+newline);
  	        	sb.append(newline);
  	        	for(cnt=positions[1];cnt<positions[2]; cnt++) sb.append(lines.get(cnt)+newline);
  	   		    MsgBoxForImport message = new MsgBoxForImport(new Frame(""),
  	   				"Please check: Is this one footnote spreaded over three pages?",sb.toString(),30,80,false );
  	    	 	message.setModal(true);

  		        if(message.clicked==1) {
  		    	   // Same insert-then-remove move as in markHeaderAndFootnotes, so the list sizes
  		    	   // and the indices in positions stay valid.
  		    	   for (int j=start;j<end; j++) {
  		    		   	lines.add(++indexOfLastFN, lines.get(j)); 	
	  				    lAttr.add(indexOfLastFN, lAttr.get(j)); 	    		    
	  		            lines.remove(j+1);
	  		            lAttr.remove(j+1);
  		    	   }  		    	   
  		    	   for ( int j=positions[1]; j<positions[2]; j++) {
 		    			lines.add(++indexOfLastFN, lines.get(j)); 	
 				        lAttr.add(indexOfLastFN, lAttr.get(j)); 	    		    
 		                lines.remove(j+1);
 		            	lAttr.remove(j+1);
  		    	   }     					
 			     }  	 	            	 		        
  		       message.dispose();
             }
           }
        }
    	


    /**
     * Skips empty lines from cnt and looks at the first other line. If it is text or numbered, a
     * left or right number makes it a header (30) and is returned; otherwise a capitalized title
     * becomes type 20. The method returns -1 for a title, for other lines and when the page starts
     * with something else.
     */
    private int categorizeFirstLine(int cnt)
    {
  	   int pgnbr;
       	
       while (cnt+1 < lines.size() && lAttr.get(cnt)[0]==2) cnt++;       
   	   if(cnt<lines.size() && (lAttr.get(cnt)[0]==0 || lAttr.get(cnt)[0]==3)) {       		
   	      lAttr.get(cnt)[1] = 0;
	      if((pgnbr = regexlib.extractLeftNumber(lines.get(cnt)))>0)
	       	 { lAttr.get(cnt)[0] = 30; return pgnbr; }
	      else { if ((pgnbr=regexlib.extractRightNumber(lines.get(cnt)))>0)
     	           	{ lAttr.get(cnt)[0] = 30; return pgnbr; } 
     	         else if(regexlib.testCapitalizedTitle(lines.get(cnt)))
		                { lAttr.get(cnt)[0] = 20;   }            	   	  
	         }
        }
        return -1;
     }
    
                 
    /**
     * Finds runs of lines with a whitespace gap (attr[2] > 1, type below 10); a run may bridge up
     * to two gapless lines and stops at a page break. In a run of more than four lines, each line
     * is tested again for a gap centered relative to the longest line. For example, run 0..20 with
     * 16 centered gaps gives 16/20 = 0.8 > 0.75, so the run is treated as two columns.
     */
    private void detectColumns()
    {
	int start, end, pos;
	float y;
	int x;
	int twocolumns;
	int maxNbrChr; 
	StringBuffer sb = new StringBuffer();
	
	int cnt=0;        
 
	while(cnt<lines.size()-1 && columnCheck)
    {
		if(lAttr.get(cnt)[2] > 1 && lAttr.get(cnt)[0] < 10)
		{  
		   start = cnt;
		   maxNbrChr = lines.get(cnt).length();
		   while (lAttr.get(cnt+1)[0] != 1 && cnt+3<lAttr.size() && 
			          (lAttr.get(cnt+1)[2] > 1 || lAttr.get(cnt+2)[2] > 1 ||
				       lAttr.get(cnt+3)[2] > 1 || lAttr.get(cnt+2)[0] == 1|| lAttr.get(cnt+3)[0] == 1 )) {				
    	        if ((x=lines.get(cnt).length())>maxNbrChr) maxNbrChr=x;
    	        cnt++; 
    	   }
	       end   =  cnt;
		   if (end - start > 4) {
	          sb.delete(0,sb.length());
	          twocolumns = 0; pos = -1;
		      for(int i=start; i<=end; i++){
		         if((pos=regexlib.getPositionOfCenteredWhitespaceSequence(lines.get(i), maxNbrChr)) >-1)
		         {
		        	 // Replaces the rough gap position with the centered one, which
		        	 // verticalizeColumns then cuts at.
		        	 lAttr.get(i)[2] = pos;                   		
		        	 twocolumns++;
		        	 sb.append(lines.get(i)+newline);
		         }		               		                 	 
		         if((y=(float)lAttr.get(i)[2]/maxNbrChr)< 0.6 && y > 0.45) 
		        	 ;
		         }
		         if((y=(float)twocolumns/(float)(end - start))>0.75)
	             {			             	 
	                 if(columnCheckWithoutQuestions) verticalizeColumns(start, end);
	                 else {
	                   // Answers: 1 splits this run, 2 leaves it, 3 stops all column checks, 4
	                   // splits it and every later run without asking.
	                   int clicked = msgColumnDetected(sb.toString(), (end - start),maxNbrChr);
		            		              
	                   if (clicked== 1) {
		           		   verticalizeColumns(start, end);		           		              
		           	   }
	                   else if(clicked== 2) {  }
	                   else if(clicked== 3) { columnCheck = false; } 
	                   else if(clicked== 4) { verticalizeColumns(start, end); columnCheckWithoutQuestions=true;}		                  
	                 }	
	              }	      
		   }		   
		}
		// Right halves inserted after a run have type 40 and gap 1, so the scan passes over them.
		cnt++;
     }
}
	

    /**
     * Cuts each line of start..end at its gap and inserts the right part after end in the same
     * order. The result is the left column followed by the right column; for example, with
     * start=10 and end=12, the right parts land at 13, 14 and 15. A gapless line starting with
     * fifteen spaces moves whole to the right side. All lines involved get type 40, which becomes
     * one "reg" token per line.
     */
    public void verticalizeColumns(int start, int end)
    {
   		int j = 0;
   		int[] attr = new int[3];
   		String lineRest="";

   		// split each line at its column gap and append the right part after the block
   		for(int i=start; i<=end; i++) {
   	   	   j++;
   	       if (lAttr.get(i)[2] > 1) {
   	      	    lineRest = lines.get(i).substring(lAttr.get(i)[2], lines.get(i).length());
   	      	    lines.set(i,lines.get(i).substring(0, lAttr.get(i)[2]));  
   	       }
   	       else {
   	   	        if (lines.get(i).startsWith("               ")) {
   		            lineRest = lines.get(i).trim();
   		            lines.set (i, "");
   	   	        }    
   	   	        else if (lines.get(i).equals("")) {
   	   	   	         lineRest = "";
   	   	   	   	     lines.set(i, lines.get(i).trim());
   	   	        }
   	   	   	    else {lineRest = "";}
   	   	    }            		  	 
   	      	lines.add(end+j, lineRest);
   	        attr[0] = 40; attr[1] = 0; attr[2] = 1;
   	        lAttr.add(end+j, attr.clone());  
   	        lAttr.get(i)[0] = 40;
   		}
   	}
    
    public int msgColumnDetected(String s, int nbrOfLines, int maxNbrChr) 
	{
        int x;
        boolean fourbuttons = true; 
  	    MsgBoxForImport message = new MsgBoxForImport(new Frame(""),
 		        "Please check: Are these text columns?",s,nbrOfLines,
 		         maxNbrChr, fourbuttons);
  	    message.setModal(true);
  	    // The modal dialog's clicked code is returned to detectColumns, where 1 to 4 are handled.
  	    x=message.clicked;
  	    message.dispose();  	      	 	            	 		                	 
  	    return x;
  	}

        
        
        
          
    /**
     * For a line ending in a hyphen, it looks for the line where the word goes on. That is the
     * next line with the same type, a continuation after a footnote start, or, for plain text, the
     * next plain or numbered line past other lines such as a page break and header. The target
     * must start with a lowercase word. The fragment after the last space, minus the hyphen, moves
     * behind the target's leading whitespace; for example, "der Ver-" and "  einbarung" become
     * "der" and "  Vereinbarung".
     */
    private void dehyphenize()
    { 	
      String s;
      int secondLine, pos;
      
      for (int i=0; i<lines.size(); i++) {
 	        // Type 3 ends here, so numbered lines count as plain text in this pass and in token
 	        // merging.
 	        if(lAttr.get(i)[0]==3) lAttr.get(i)[0]=0;
 	        if(i+1<lines.size() && regexlib.testEndsWithHyphen(lines.get(i))){     		
 	    	   secondLine = 0;
 	    	   if(lAttr.get(i)[0]==lAttr.get(i+1)[0] && 
 	    	      regexlib.testLowerCaseWord(lines.get(i+1))) secondLine = i+1;
 	           else if(lAttr.get(i)[0]==11 && lAttr.get(i+1)[0]==10 && 
 	    	         regexlib.testLowerCaseWord(lines.get(i+1))) secondLine = i+1;            
 	           else if(lAttr.get(i)[0]==0) {
 	        	  int j = i+1;
 	        	  while (j < lAttr.size() && lAttr.get(j)[0]!=0 && lAttr.get(j)[0]!=3) j++;
 	        	   if(j < lines.size() && regexlib.testLowerCaseWord(lines.get(j))) secondLine=j;
 	          	}
 	        	
 	        	if(secondLine > 0) {
 	        	  lines.set(i, regexlib.extractLineWithoutEndingWhitespace(lines.get(i)));
 	        	  pos = lines.get(i).lastIndexOf(" ");
 	        	  // With no space, or one only at index 0, the whole line moves and leaves an
 	        	  // empty string.
 	        	  if(pos <= 0) pos = 0;
  	        	  s = lines.get(i).substring(pos, lines.get(i).length()-1);
                  lines.set(i,  lines.get(i).substring(0, pos));
              
                  // Hint 3 would stop merging after this line, which now ends mid-sentence.
                  if(lAttr.get(i)[1] == 3) lAttr.get(i)[1] = 0;
 	              pos = regexlib.getLengthOfWhiteSpaceAtBeginning( lines.get(secondLine));               
 	              lines.set(secondLine,lines.get(secondLine).substring(0,pos)+ s.trim()+
 	                        lines.get(secondLine).substring(pos,lines.get(secondLine).length()));              
                }
 	         }
          }
    }  
     
	
    /**
     * Labelled breaks ("endOfPage_N") act as anchors; the unlabelled breaks between two anchors
     * are numbered only if their count fits the gap exactly. For example, with endOfPage_11, then
     * two unlabelled breaks, then endOfPage_14, 14-11-1 = 2 fits, and they become endOfPage__12
     * and endOfPage__13. A mismatch, or breaks before the first anchor, leave the labels
     * unchanged.
     */
    private void completeMissingPagenumbers()
   {
    	int lastPgNbr = 0, x;
        Vector<Integer> positions= new Vector<Integer>();
  
      for (int i=0; i< lines.size(); i++)
       {	
        if(lAttr.get(i)[0]==1) {
         if(lines.get(i).lastIndexOf("_") >-1)
         {
            x = Integer.parseInt(lines.get(i).substring(lines.get(i).lastIndexOf("_")+1));
            if(positions.size()>0 && lastPgNbr>0) {
                if((x-lastPgNbr-1)==positions.size())
                {
                    for (int j=0; j<positions.size(); j++) {
                        ++lastPgNbr;
                		lines.set(positions.get(j).intValue(), "endOfPage__"+lastPgNbr);         		
                    }
                }                   
            }        
            lastPgNbr = x;
            positions.clear();
         }
         else positions.add(Integer.valueOf(i));
       }
      }
  }
           


     /**
      * Groups lines by type into tokens. A footnote start takes the 10 lines after it, joined with
      * single spaces. Plain lines merge while the next line is plain, the current hint is not 3,
      * and the next line is neither indented (hint 2, two leading spaces) nor holding three
      * spaces. Lines with two spaces after index 2, or with ". .", stay single "n" lines. Empty
      * lines fall through to "default" with empty text.
      */
     private void linesToParagraphsToTokens() 
    {
       String linetype;
       boolean additionalLineBreak = false;

       StringBuffer line_sb = new StringBuffer();
       for(int i=0; i<lines.size();i++) {
    	 line_sb.delete(0,line_sb.length());  
    	 linetype="default";  
    	 additionalLineBreak = false; 
    	 if(lAttr.get(i)[0]==11 || lAttr.get(i)[0]==10) {
      		 linetype="fn"; 
      		 line_sb.append(lines.get(i));   	     
   	         while(i+1<lines.size() && lAttr.get(i+1)[0]==10) 
   	         {
   	           	line_sb.append(" " + (lines.get(++i)).trim());
   	         }
     	 }
       	 else if(lAttr.get(i)[0] == 1) {
      	 	linetype="eopg";
      	 	line_sb.append(lines.get(i));       	    
      	 }
      	 else if(lAttr.get(i)[0] == 20) {
      	 	linetype="titl";
      	 	line_sb.append(lines.get(i));
      	 }
      	 else if(lAttr.get(i)[0]==30) {
      	   linetype="koze";   	   
      	   line_sb.append(lines.get(i));      	     
      	 }
    	 else if(lAttr.get(i)[0] == 40) { 
    	    linetype = "reg";   	   
   	 		line_sb.append(lines.get(i));    	   
    	 }
    	 else if(lines.get(i).indexOf("  ",2) >-1)        	  
        	 {linetype = "n";line_sb.append(lines.get(i));}
    	 else if(lines.get(i).indexOf(". .") >-1)
        	 {linetype = "n";line_sb.append(lines.get(i));}
         else if(lAttr.get(i)[0]==0 || lAttr.get(i)[0]==3) {
        	 int l=0;  
             linetype = "n";
             line_sb.append(lines.get(i));
      	 	 while(i+1<lines.size() && (lAttr.get(i+1)[0]==0 || lAttr.get(i+1)[0]==3) && lAttr.get(i)[1] !=3 
      			 && (lAttr.get(i+1)[1] !=2 )&& 
      	 	    (lines.get(i+1).startsWith("  ")== false) && 
      	 	    (lines.get(i+1).indexOf("   ") <= -1))
      	 	 {
      	 	    	line_sb.append(" " + (lines.get(++i)).trim());
    	 		    l++;      		    	  
      	 	 }
      	 	 // When more than two lines were merged and the next line is not empty, an extra
      	 	 // newline token separates the paragraphs.
      	 	 if(i+1<lines.size() && l>1 && lAttr.get(i+1)[0]!=2 ) additionalLineBreak = true  ; 
         }  
      
         // separate words that are glued to a following number
         if(linetype.equals("n"))  {
         	   // Puts a space between a run of at least two letters or closing marks and a
         	   // following 1–4 digit number, e.g. "Text.12" becomes "Text. 12".
         	   Pattern alphaAndDigits = Pattern.compile("([A-Z\u00c4\u00d6\u00dca-z\u00e4\u00f6\u00fc\u00df\u00ab\\.!?;:)}\\]]{2,})(\\d{1,4})");
         	   Matcher m = alphaAndDigits.matcher(line_sb);
         	   boolean result = m.find();
         	   while(result) {
         	      line_sb.replace(m.start(),m.end(),m.group(1)+" "+m.group(2));
         	      // The search restarts at 0 because the replacement shifted the buffer; a match
         	      // that is already split no longer matches.
         	      result = m.find(0);
         	   }
         }
         tokensV.add(new Token("None",linetype,true,line_sb.toString()));
         tokensV.add(new Token("None",linetype,true,newline));
         if(additionalLineBreak) {
        	 tokensV.add(new Token("None",linetype,true,newline));
         }
 	}
 }
  
      

   // a short line containing a form feed marks a page break
   private boolean newPage(String s)
   {
	   byte[] myBytes;

	   // A failed encoding counts as no page break.
	   try{ myBytes = s.getBytes("8859_1"); } catch (UnsupportedEncodingException e) {return false;} 
	   for (byte b : myBytes)
        { 
           if(b==12) return true;           
        }
        return false;
    }       



}
