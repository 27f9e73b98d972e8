// Stand-in for the repository client library, which cannot be had here (see wikinger.core.stub.storage.RepositoryServer).
package wikinger.document.stub.mime;

import java.rmi.RemoteException;

import wikinger.core.stub.storage.XStorage;
import wikinger.document.stub.pool.CDocumentId;

/**
 * MIME document service: documents of bytes with a source uri and a MIME type.
 */
public interface IMimeDocumentRepository {

	/** the storage id the pool service's connect returned */
	void setStorageId(int storageId) throws XStorage, RemoteException;

	CMimeDocumentId createDocument(String sourceURI, CMimeType type, byte[] data) throws RemoteException;

	/** null if there is no such MIME document */
	CMimeDocumentInfo getDocumentInfo(CDocumentId documentId) throws RemoteException;

	byte[] getDocumentData(CMimeDocumentId documentId) throws RemoteException;
}
