/*
 * Keeps a connection to two remote JAX-RPC repository services, a document pool service and a MIME
 * document service, and uses them to check, read, write and list local files. A MIME document
 * holds the bytes and content type, and the pool maps a name to that document's id, so writes go
 * MIME first then pool, and reads go pool first then MIME. The constructor must finish all three
 * setup steps (pool stub with storage id, MIME stub bound to that storage id, pool id), because
 * every instance method uses those fields. The static helpers take the same three objects as
 * parameters and are driven by main, which imports a directory tree and prints one document before
 * and after. Most failures are printed and swallowed, leaving a field null or a result null.
 */
package de.dalnovo.cl.wikinger.walu.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLConnection;
import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;

import wikinger.core.stub.storage.XStorage;
import wikinger.document.stub.mime.CMimeDocumentId;
import wikinger.document.stub.mime.CMimeDocumentInfo;
import wikinger.document.stub.mime.CMimeType;
import wikinger.document.stub.mime.IMimeDocumentRepository;
import wikinger.document.stub.mime.IMimeDocumentRepositoryServiceLocator;
import wikinger.document.stub.pool.CDocumentId;
import wikinger.document.stub.pool.CDocumentInfo;
import wikinger.document.stub.pool.CDocumentPoolId;
import wikinger.document.stub.pool.IDocumentPoolRepository;
import wikinger.document.stub.pool.IDocumentPoolRepositoryServiceLocator;

public class RepositoryAccess
{
	String serviceUrl				= null;
	/**
	 * Pool name the constructor resolves to docPoolId; every instance method reads and writes only
	 * this pool.
	 */
	String pool						= "annotatedDocuments_0_10_0";
	
	/**
	 * These four fields stay null or 0 if the matching constructor step fails.
	 */
	IDocumentPoolRepository docService;
	IMimeDocumentRepository mimeDocService;
	CDocumentPoolId docPoolId;
	int stgId;
	
	/**
	 * Order matters: the pool stub opens the storage and yields stgId, the MIME stub is then bound
	 * to that id, and only afterwards is the pool id looked up.
	 */
	public RepositoryAccess()  {
	    String serviceUrl = "http://wikinger-escience.de";
		System.out.println("connect to " + serviceUrl);
		{
			IDocumentPoolRepositoryServiceLocator loc = new IDocumentPoolRepositoryServiceLocator();
			loc.setMaintainSession(true);
			try{
				// Only the path of the locator's default address is kept and the host string is
				// put in front, so a default address ending in /x/pool becomes host + "/x/pool".
				docService = loc.getDocumentPoolRepository(new java.net.URL(serviceUrl + new java.net.URL(loc.getDocumentPoolRepositoryAddress()).getPath()));
			}catch(MalformedURLException e){
				e.printStackTrace();
			}catch(ServiceException e){
				e.printStackTrace();
			}
			try {
				stgId = docService.connect("ojb:///docrep_0_10_0");
			} catch (XStorage e1) {
				e1.printStackTrace();
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
			
		}

		{
			IMimeDocumentRepositoryServiceLocator loc = new IMimeDocumentRepositoryServiceLocator();
			loc.setMaintainSession(true);
			try{
				mimeDocService = loc.getMimeDocumentRepository(new java.net.URL(serviceUrl + new java.net.URL(loc.getMimeDocumentRepositoryAddress()).getPath()));
			}catch(MalformedURLException e){
				e.printStackTrace();
			}catch(ServiceException e){
				e.printStackTrace();
			}
			try {
				mimeDocService.setStorageId(stgId);
			} catch (XStorage e1) {
				e1.printStackTrace();
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}

		}

		
		try {
			// Every instance method passes this id when it looks up or adds entries.
			docPoolId = docService.getDocumentPoolId(pool, true);
		} catch (wikinger.document.stub.pool.XStorage e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Ends the session on the pool service only; the MIME stub gets no call here.
	 */
	public void close()
	{
		try{
			docService.disconnect();
		}catch(XStorage e){
			e.printStackTrace();
		}catch(RemoteException e){
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the text after the last platform separator and adds a fixed prefix, so "/data/a.xml"
	 * on Unix gives prefix + "a.xml"; with no separator lastIndexOf gives -1, so the whole string
	 * is kept. Files with the same name in different folders share one id.
	 */
	private String getFileId(File f)
	{
		String fileStr = f.toString();
		return "BlaueReihe."+fileStr.substring(fileStr.lastIndexOf(System.getProperty("file.separator")) + 1);
	}
	
	/* compares the local modification time with the creation date in the repository
	 * 
	 * response possibilities are:
	 * NEWFILE
	 * LOCAL:UPTODATE
	 * LOCAL:OUTOFDATE
	 * null on error
	 *  */
	

	public String checkStatusOfLocalFile(File f) throws wikinger.document.stub.pool.XStorage
	{
		try
		{
			URLConnection conn = f.toURL().openConnection();
			// For a file URL this is the file's modification time in milliseconds.
			long lFileTime = conn.getLastModified();
			// A time of 0 means the modification time is unknown, which counts as an error.
			if(lFileTime == 0){
				System.err.println("could not read local file "+f.toURL() + ", skip");
				return null;
			}
			long lObjectDate = 0;
			CDocumentInfo docInfo = docService.getDocumentInfo(docPoolId, getFileId(f), -1);
			if(docInfo == null)
			{	
				System.out.println("NEWFILE");
				return "NEWFILE";
			}
			lObjectDate = docInfo.getCreationDate();
			// A strictly newer local time gives UPTODATE; equal or older gives OUTOFDATE. With a
			// local time of 2000 and a repository time of 1500 the result is LOCAL:UPTODATE.
			if(lFileTime > lObjectDate)
			{	
				System.out.println("LOCAL:UPTODATE");
				return "LOCAL:UPTODATE";
			}
			else
			{
			System.out.println(f + "LOCAL:OUTOFDATE");
			return "LOCAL:OUTOFDATE";
			}
		}catch(Exception x){
			x.printStackTrace();
		}
		return null;
	}
	
	
	public char [] readFileFromRepository(File f)
	{
		char[] charDoc = null;
		try
		{
			CDocumentInfo docInfo = docService.getDocumentInfo(docPoolId, getFileId(f), -1);
			// If no entry exists for this file, docInfo is null and so is the result.
			CMimeDocumentInfo mimeDocInfo = docInfo == null ? null : mimeDocService.getDocumentInfo(docInfo.getDocumentId());
			if(mimeDocInfo != null){
				// The cast turns the general id returned by getDocumentId into the MIME id type
				// that getDocumentData takes.
				byte[] data = mimeDocService.getDocumentData((CMimeDocumentId)mimeDocInfo.getDocumentId());
				try{
					// Stored bytes are decoded as UTF-8, while writes store the raw file bytes, so
					// a file in another encoding reads back with replacement characters.
					String s = new String(data,"UTF-8");
					charDoc = s.toCharArray();
				}catch(UnsupportedEncodingException e){
					e.printStackTrace();
				}
			}
		}catch(wikinger.document.stub.pool.XStorage e)
		{
			e.printStackTrace();
		} catch (RemoteException e)
		{
			e.printStackTrace();
		}
		if(charDoc != null)
			System.out.println(getFileId(f)+" has been read from repository");
		return charDoc;
	}
	
	public String writeFileToRepository(File f)
	{
		String status = null;
		try{
			URLConnection conn = f.toURL().openConnection();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Copies the whole file into memory one byte at a time before upload.
			FileInputStream fis = new FileInputStream(f);
			int n;
			while ((n = fis.read()) != -1) bos.write(n);
			fis.close();
			CDocumentId docId = mimeDocService.createDocument(getFileId(f), new CMimeType(conn.getContentType()), bos.toByteArray());
			docService.addDocument(docPoolId, getFileId(f), docId);
			status = " written to repository";
			}
			catch(Exception e){
				// status stays null only if nothing ran; here it carries the failure text instead
				// of the success text.
				status = " --- REPOSITORY ACCESS FAILED! ---  CONSIDER TO RE-SAVE THE FILE";
				e.printStackTrace();
			}
			// Commit runs after success and after failure alike, so a MIME document created before
			// a failing addDocument is still committed.
			try {
				docService.commit();
			} catch (XStorage e1) {
				e1.printStackTrace();
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
			return status;
	}
	
	/**
	 * Prints one line per pool entry, and details only for entries whose id type is the MIME id
	 * type.
	 */
	public void listRepositoryFiles()
	{
		try{
			String[] uris = docService.getDocumentUris(docPoolId);
			for(int i=0;i<uris.length;i++){
				CDocumentInfo docInfo = docService.getDocumentInfo(docPoolId, uris[i], -1);
				if(docInfo != null){
					System.out.println("DocumentId "+docInfo.getDocumentId().getId()+", creation "+docInfo.getCreationDate());
					// The id's type is compared as a plain class-name string.
					if(docInfo.getDocumentId().getType().equals("wikinger.document.storage.mime.CMimeDocumentId")){
						CMimeDocumentInfo mimeDocInfo = mimeDocService.getDocumentInfo(docInfo.getDocumentId());
						if(mimeDocInfo != null){
							System.out.println("SourceURI: "+mimeDocInfo.getSourceURI()+", Type: "+mimeDocInfo.getType().getType()+", Size: "+mimeDocInfo.getSize());
						}
						System.out.println();
					}
				}
			}
		}catch(Exception x){
			x.printStackTrace();
		}
	}
	
	/**
	 * Walks the tree depth first and skips directories whose name starts with a dot. Entries are
	 * named by the file's full URI, not by getFileId, so they never match names written by
	 * writeFileToRepository.
	 */
	public static void readFiles(IDocumentPoolRepository docService, IMimeDocumentRepository mimeDocService, CDocumentPoolId docPoolId, File f) throws wikinger.document.stub.pool.XStorage
	{
		System.out.println("process directory "+f);
		// listFiles returns null if f is not a readable directory, which is then skipped.
		File [] files = f.listFiles();
		for(int i=0;files != null && i<files.length;i++)
		{
			File c = files[i];
			if(c.isDirectory())
			{
				if(!c.getName().startsWith("."))
					readFiles(docService,mimeDocService,docPoolId,c);
			}
			else
			{
				try{
					URLConnection conn = c.toURL().openConnection();
					long lFileTime = conn.getLastModified();
					if(lFileTime == 0){
						System.err.println("could not read "+c.toURL() + ", skip");
					}else{
						long lObjectDate = 0;
						CDocumentInfo docInfo = docService.getDocumentInfo(docPoolId, c.toURI().toString(), -1);
						if(docInfo != null){
							lObjectDate = docInfo.getCreationDate();
						}
						// A missing entry leaves lObjectDate at 0, so any file with a known time
						// is imported; an entry with time 1500 and a file with time 1200 is
						// skipped.
						if(lFileTime > lObjectDate){
							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							FileInputStream fis = new FileInputStream(c);
							int n;
							while ((n = fis.read()) != -1) bos.write(n);
							fis.close();
							CDocumentId docId = mimeDocService.createDocument(c.toURI().toString(), new CMimeType(conn.getContentType()), bos.toByteArray());
							// The release number that addDocument returns is only printed.
							int nRelease = docService.addDocument(docPoolId, c.toURI().toString(), docId);
							System.out.println(c+" has been imported, size: "+bos.size()+", release: "+nRelease);
						}else{
							System.out.println(c+" is up-to-date, do not import");
						}
					}
				}catch(Exception x){
					x.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Scans every entry in the pool and prints each MIME document whose source URI equals
	 * sourceURI exactly, with at most its first 1000 characters.
	 */
	public static void checkOutFile(IDocumentPoolRepository docService, IMimeDocumentRepository mimeDocService, CDocumentPoolId docPoolId, String sourceURI)
	{
		try{
			String[] uris = docService.getDocumentUris(docPoolId);
			for(int i=0;i<uris.length;i++){
				CDocumentInfo docInfo = docService.getDocumentInfo(docPoolId, uris[i], -1);
				if(docInfo != null){
					if(docInfo.getDocumentId().getType().equals("wikinger.document.storage.mime.CMimeDocumentId")){
						CMimeDocumentInfo mimeDocInfo = mimeDocService.getDocumentInfo(docInfo.getDocumentId());
						if(mimeDocInfo != null){
							if(mimeDocInfo.getSourceURI().equals(sourceURI)){
							System.out.println("DocumentId "+docInfo.getDocumentId().getId()+", creation "+docInfo.getCreationDate());
							System.out.println("SourceURI: "+mimeDocInfo.getSourceURI()+", Type: "+mimeDocInfo.getType().getType()+", Size: "+mimeDocInfo.getSize());
							byte[] data = mimeDocService.getDocumentData((CMimeDocumentId)mimeDocInfo.getDocumentId());
                            // Decoded with the platform default charset, unlike the UTF-8 decoding
                            // in readFileFromRepository.
                            String s = new String(data);
			    			int l = (s.length() > 1000) ? 1000 : s.length();
			    			System.out.println("Abstract :\n"+s.substring(0,l));
							}
						}
					}
				}
			}
		}catch(Exception x){
			x.printStackTrace();
		}
	}
	
	public static void listFiles(IDocumentPoolRepository docService, IMimeDocumentRepository mimeDocService, CDocumentPoolId docPoolId)
	{
		try{
			String[] uris = docService.getDocumentUris(docPoolId);
			for(int i=0;i<uris.length;i++){
				CDocumentInfo docInfo = docService.getDocumentInfo(docPoolId, uris[i], -1);
				if(docInfo != null){
					System.out.println("DocumentId "+docInfo.getDocumentId().getId()+", creation "+docInfo.getCreationDate());
					if(docInfo.getDocumentId().getType().equals("wikinger.document.storage.mime.CMimeDocumentId")){
						CMimeDocumentInfo mimeDocInfo = mimeDocService.getDocumentInfo(docInfo.getDocumentId());
						if(mimeDocInfo != null){
							System.out.println("SourceURI: "+mimeDocInfo.getSourceURI()+", Type: "+mimeDocInfo.getType().getType()+", Size: "+mimeDocInfo.getSize());
							byte[] data = mimeDocService.getDocumentData((CMimeDocumentId)mimeDocInfo.getDocumentId());
                            String s = new String(data);
                            int l = (s.length() > 100) ? 100 : s.length();
                            // Takes at most 100 characters and replaces each non-word character
                            // with a dot, which keeps line breaks out of the abstract.
                            System.out.println("Abstract :"+s.substring(0,l).replaceAll("[^\\w]", "."));
						}
						System.out.println();
					}
				}
			}
		}catch(Exception x){
			x.printStackTrace();
		}
	}

	
	
	/**
	 * Arguments are service host, directory and pool name, each with a default; unlike the
	 * constructor, setup errors here are thrown out of main.
	 */
	public static void main(String[] args) throws Exception
	{
		String serviceUrl = null;
		if(((args.length)>0)){
			serviceUrl = args[0];
		}else{
			serviceUrl = "http://localhost:8080";
		}
		System.out.println("connect to " + serviceUrl);
		
		String dir = "c:/test";
		if(args.length>1){
			dir = args[1];
		}
		
		String pool = "test";
		if(args.length>2){
			pool = args[2];
		}

		IDocumentPoolRepository docService;
		IMimeDocumentRepository mimeDocService;
		int stgId;
		
		{
			IDocumentPoolRepositoryServiceLocator loc = new IDocumentPoolRepositoryServiceLocator();
			loc.setMaintainSession(true);
			docService = loc.getDocumentPoolRepository(new java.net.URL(serviceUrl + new java.net.URL(loc.getDocumentPoolRepositoryAddress()).getPath()));
			stgId = docService.connect("ojb:///docrep_0_10_0");
		}

		{
			IMimeDocumentRepositoryServiceLocator loc = new IMimeDocumentRepositoryServiceLocator();
			loc.setMaintainSession(true);
			mimeDocService = loc.getMimeDocumentRepository(new java.net.URL(serviceUrl + new java.net.URL(loc.getMimeDocumentRepositoryAddress()).getPath()));
			mimeDocService.setStorageId(stgId);
		}
		
		CDocumentPoolId docPoolId = docService.getDocumentPoolId(pool, true);
		
		File f = new File(dir);
		
// The same URI is printed before and after the import, so the two outputs can be compared.
checkOutFile(docService,mimeDocService,docPoolId, "file:/Y:/bla/test.bat");
		
		readFiles(docService,mimeDocService,docPoolId, f);
		
checkOutFile(docService,mimeDocService,docPoolId, "file:/Y:/bla/test.bat");

		docService.disconnect();
	}
}
