/*
 * Shows Swing file dialogs and returns the absolute path the user picks, or null when nothing
 * usable was chosen. getAbsolutePath maps a mode word to one of seven private dialog methods. Each
 * of those builds a fresh JFileChooser in the fc field, lists one extension plus directories, and
 * starts in walu.myPath. The t-format open and the raw-text import pass the pick through
 * checkFile, which reads the first line to accept or reject it. The three save dialogs ask before
 * overwriting and refuse read-only files.
 */
package de.dalnovo.cl.wikinger.walu.gui;

import de.dalnovo.cl.wikinger.walu.WALU;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class FileChooser {
	/**
	 * Replaced by a new chooser on every dialog call, so it only holds the most recently shown
	 * one.
	 */
	JFileChooser fc;
	WALU walu; //link to WALU to get current path etc

	public FileChooser (WALU _walu) {
		walu = _walu;
	}
	
	/**
	 * Mode words are compared ignoring case, so "Open XML" works like "open xml". An unknown mode
	 * returns null without showing a dialog. The caller also gets null when the user cancels or
	 * the chosen file fails a check.
	 */
	public String getAbsolutePath(String mode){
		if(mode.equalsIgnoreCase("save")) {
			return saveFile();
		} else if (mode.equalsIgnoreCase("save xml")) {
			return saveXMLFile();
		} else if (mode.equalsIgnoreCase("open")) {
			return openFile();
		} else if (mode.equalsIgnoreCase("open xml")) {
			return openXMLFile();
		} else if (mode.equalsIgnoreCase("import")) {
			return importFile();
		} else if (mode.equalsIgnoreCase("list matcher")) {
			return getListMatcher();
		} else if (mode.equalsIgnoreCase("createListMatcher")) {
			return createListMatcherFile();
		}
		
		return null;
	}
   /**
    * Lets the user open a .t file; the pick is returned only if checkFile finds the t-format
    * header line.
    */
   private String openFile() {
	   fc = new JFileChooser();            
	   fc.setFileFilter(new FileFilter(){
	              public boolean accept(File f) {
	                     // The name is lowercased, so "notes.T" is listed too. Directories stay
	                     // visible so the user can navigate into them.
	                     return f.getName().toLowerCase().endsWith(".t") || f.isDirectory();
	              }
	              public String getDescription()   {
	                     return "t-format (*.t)";
	              }
	   });
	   fc.setDialogTitle("Open File");
	   fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
	   fc.setCurrentDirectory(new File(walu.myPath));
	   // With a null parent the dialog is not tied to any window. Results other than approve or
	   // cancel, such as an error, fall through to the final null.
	   int result = fc.showOpenDialog(null);
	   if (result == JFileChooser.CANCEL_OPTION) {
		   return null;
	   }
	   if (result == JFileChooser.APPROVE_OPTION) {
	       File file = fc.getSelectedFile();
	     // checkFile returns null for an unreadable file or one lacking the header line, and that
	     // null becomes this method's result.
	     String file_string = checkFile(file, "t-format");
	     return file_string;
	   }
	   return null;
   }

   /**
    * Opens an .xml file without reading it and returns the path as picked.
    */
   private String openXMLFile() {
	   fc = new JFileChooser();            
	   fc.setFileFilter(new FileFilter(){
	              public boolean accept(File f) {
	                     return f.getName().toLowerCase().endsWith(".xml") || f.isDirectory();
	              }
	              public String getDescription()   {
	                     return "WALU XML - Format (*.xml)";
	              }
	   });
	   fc.setDialogTitle("Open File");
	   fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
	   fc.setCurrentDirectory(new File(walu.myPath));
	   int result = fc.showOpenDialog(null);
	   if (result == JFileChooser.CANCEL_OPTION)   return null;
	   if (result == JFileChooser.APPROVE_OPTION) {
	              File file = fc.getSelectedFile();
	              String file_string = file.getAbsolutePath();
	      return file_string;
	   }
	   return null;
   }

   /**
    * Lets the user name a .t save target; the name is used as typed, with no extension added.
    */
   private String saveFile() {
	         File fFile = null;          
             fc = new JFileChooser();            
             fc.setCurrentDirectory(new File(walu.myPath));
             fc.setFileFilter(new FileFilter(){
                           public boolean accept(File f) {
                                  return f.getName().toLowerCase().endsWith(".t") || f.isDirectory();
                           }
                           public String getDescription()   {
                                  return "t-format (*.t)";
                           }
             });
             fc.setDialogTitle("Save File");
             // fFile is still null here, so no file name is preselected.
             fc.setSelectedFile(fFile);
             int result = fc.showSaveDialog(null);
             if (result == JFileChooser.CANCEL_OPTION) return null;        
          if (result == JFileChooser.APPROVE_OPTION ) {
                 fFile = fc.getSelectedFile();
                 // Only the Cancel answer returns null; any other answer goes on to the
                 // writability check.
                 if (fFile.exists()) {
                     int response = JOptionPane.showConfirmDialog (null, "Overwrite existing file?","Confirm Overwrite",
                    		 JOptionPane.OK_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE);
                     if (response == JOptionPane.CANCEL_OPTION) return null;                                                   	    
                 }                  
           // A file that exists but cannot be written is refused even after the user agreed to
           // overwrite it.
           if(fFile.exists() && !fFile.canWrite()) {
        	   JOptionPane.showMessageDialog(null,"Read only file, cannot be saved!",
               		"ERROR", JOptionPane.ERROR_MESSAGE);
              return null;
           }               
           return fFile.getAbsolutePath();
          }        
          return null;
   }
   private String saveXMLFile() {  
       File fFile = null;          
       fc = new JFileChooser();            
       fc.setCurrentDirectory(new File(walu.myPath));
       fc.setFileFilter(new FileFilter(){
                     public boolean accept(File f) {
                            return f.getName().toLowerCase().endsWith(".xml") || f.isDirectory();
                     }
                     public String getDescription()   {
                            return "WALU XML - Format (*.xml)";
                     }
       });
       fc.setDialogTitle("Save File");
       fc.setSelectedFile(fFile);
       int result = fc.showSaveDialog(null);
       if (result == JFileChooser.CANCEL_OPTION) return null;        
     if (result == JFileChooser.APPROVE_OPTION ) {
    	 fFile = fc.getSelectedFile();
    	 // The suffix test is case-sensitive: "data" becomes "data.xml" and "data.XML" becomes
    	 // "data.XML.xml". The overwrite prompt below then checks this adjusted name.
    	 if (!fFile.toString().endsWith(".xml"))
                    fFile = new File(fFile.toString()+".xml");
           
            if (fFile.exists()) {
                int response = JOptionPane.showConfirmDialog (null, "Overwrite existing file?","Confirm Overwrite",
                		JOptionPane.OK_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE);
                if (response == JOptionPane.CANCEL_OPTION) return null;                                                   	    
            }                  
      if(fFile.exists() && !fFile.canWrite()) {
   		   JOptionPane.showMessageDialog(null,"Read only file, cannot be saved!",
           	"ERROR", JOptionPane.ERROR_MESSAGE);
         return null;
      }               
      return fFile.getAbsolutePath();
     }        
     return null;
  }

   /**
    * Picks a raw .txt file to import; checkFile in import mode rejects a file that already starts
    * with the t-format header.
    */
   private String importFile() {
	   fc = new JFileChooser();            
	   fc.setFileFilter(new FileFilter(){
	              public boolean accept(File f) {
	                     return f.getName().toLowerCase().endsWith(".txt") || f.isDirectory();
	              }
	              public String getDescription()   {
	                     return "(raw) txt-format (*.txt)";
	              }
	   });
	   fc.setDialogTitle("Import File");
	   fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
	   fc.setCurrentDirectory(new File(walu.myPath));
	   int result = fc.showOpenDialog(null);
	   if (result == JFileChooser.CANCEL_OPTION) {
		   return null;
	   }
	   if (result == JFileChooser.APPROVE_OPTION) {
	     File file = fc.getSelectedFile();
	     String file_string = checkFile(file, "import");
	     return file_string;
	   }
	   return null;
   }
   
   
   /**
    * Save dialog for a list matcher definition; it adds the suffix and applies the same overwrite
    * and read-only checks as the XML save.
    */
   private String createListMatcherFile() {
       File fFile = null;          
       fc = new JFileChooser();            
       fc.setCurrentDirectory(new File(walu.myPath));
       fc.setFileFilter(new FileFilter(){
                     public boolean accept(File f) {
                            return f.getName().toLowerCase().endsWith(".listdef") || f.isDirectory();
                     }
                     public String getDescription()   {
                            return "List matcher definition file (*.listDef)";
                     }
       });
       fc.setDialogTitle("Create Definition File for ListMatcher");
       fc.setSelectedFile(fFile);
       int result = fc.showSaveDialog(null);
       if (result == JFileChooser.CANCEL_OPTION) return null;        
     if (result == JFileChooser.APPROVE_OPTION ) {
    	 fFile = fc.getSelectedFile();
    	     // Unlike the XML case, this suffix test ignores case: "rules" becomes
    	     // "rules.listDef", while "rules.LISTDEF" is kept as is.
    	     if (!fFile.toString().toLowerCase().endsWith(".listdef"))
                    fFile = new File(fFile.toString()+".listDef");
           	
            if (fFile.exists()) {
                int response = JOptionPane.showConfirmDialog (null, "Overwrite existing file?", "Confirm Overwrite",
                 JOptionPane.OK_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE);
                if (response == JOptionPane.CANCEL_OPTION) return null;                                                   	    
            }
                                  
      if(fFile.exists() && !fFile.canWrite()) {
   		   JOptionPane.showMessageDialog(null,"Read only file, cannot be saved!",
           	"ERROR", JOptionPane.ERROR_MESSAGE);
         return null;
      }               
      return fFile.getAbsolutePath();
     }        
     return null;
  }

   /**
    * Returns the chosen definition file's path without reading the file.
    */
   private String getListMatcher() {
	   fc = new JFileChooser();            
	   fc.setFileFilter(new FileFilter(){
	              public boolean accept(File f) {
	                     return f.getName().toLowerCase().endsWith(".listdef") || f.isDirectory();
	              }
	              public String getDescription()   {
	                     return "List matcher definition file (*.listDef)";
	              }
	   });
	   fc.setDialogTitle("Select Definition File for ListMatcher ");
	   fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
	   fc.setCurrentDirectory(new File(walu.myPath));
	   int result = fc.showOpenDialog(null);
	   if (result == JFileChooser.CANCEL_OPTION) {
		   return null;
	   }
	   if (result == JFileChooser.APPROVE_OPTION) {
		 File file = fc.getSelectedFile();
		 String file_string = file.getAbsolutePath();
		 return file_string;
	   }
	   return null;
   }

   
   /**
    * Reads only the first line of file. For "t-format" that line must be exactly "###Annotation";
    * otherwise a warning is shown and null returned. For "import" that same line causes rejection.
    * Any other fileType returns the path unchecked, and a file that cannot be opened or read
    * yields null.
    */
   public String checkFile(File file, String fileType) {
	   String fileString = file.getAbsolutePath();
	   FileReader in = null;
	try {
		in = new FileReader(file);
	} catch (IOException e1) {
		// A file that cannot be opened gives null without any message to the user.
		return null;
	}
	BufferedReader dis = new BufferedReader(in);
	StringBuffer chkBuffer = new StringBuffer();
	String line = null;
	   try {
		line = dis.readLine();
		if (fileType.matches("t-format")) {
		// matches needs the whole line to equal the header, so extra text or spaces after it make
		// the check fail. An empty file has a null first line and is treated as not t-format.
		if (line != null && line.matches("###Annotation")) {
			System.out.println("T-formated file found");
		} else {
			JOptionPane.showMessageDialog(null, "Wrong format (t-format expected)");
			System.out.println("Not a t-format file");
			fileString = null;
		}
		} else if (fileType.matches("import")) {
		// An empty file has a null first line and is accepted for import.
		if (line != null && line.matches("###Annotation")) {
			System.out.println("T-file found");
			JOptionPane.showMessageDialog(null, "Found already t-formated file -- aborting!");
			fileString = null;
		} else {
			System.out.println("Possibly an ok-file for importing");
		}
		}	
		in.close();
		return fileString;
	} catch (IOException e2) {} //catch nothing
	   return null;
	  }
   }
