// Stand-in for the repository client library, which cannot be had here (see wikinger.core.stub.storage.RepositoryServer).
package wikinger.document.stub.page;

import java.rmi.RemoteException;

import wikinger.core.stub.storage.XStorage;

/**
 * Page document service: documents in the program's XML document format.
 */
public interface IPageDocumentRepository {

	/** the storage id the pool service's connect returned */
	void setStorageId(int storageId) throws XStorage, RemoteException;

	/** the page document as XML */
	byte[] getDocumentData(CPageDocumentId documentId) throws RemoteException;
}
