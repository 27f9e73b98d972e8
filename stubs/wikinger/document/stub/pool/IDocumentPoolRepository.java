// Stand-in for the repository client library, which cannot be had here (see wikinger.core.stub.storage.RepositoryServer).
package wikinger.document.stub.pool;

import java.rmi.RemoteException;

/**
 * Document pool service: named pools holding documents by uri.
 */
public interface IDocumentPoolRepository {

	/** connects to the database and returns the storage id */
	int connect(String database) throws wikinger.core.stub.storage.XStorage, RemoteException;

	int getStorageId() throws RemoteException;

	/** the id of the named pool; a missing pool is made if create is true, else it is an XStorage */
	CDocumentPoolId getDocumentPoolId(String name, boolean create) throws XStorage, RemoteException;

	CDocumentPoolId[] getDocumentPools() throws XStorage, RemoteException;

	String getDocumentPoolName(CDocumentPoolId poolId) throws XStorage, RemoteException;

	String[] getDocumentUris(CDocumentPoolId poolId) throws XStorage, RemoteException;

	/** the document at uri in the given release (-1: the latest), null if there is none */
	CDocumentInfo getDocumentInfo(CDocumentPoolId poolId, String uri, int release) throws XStorage, RemoteException;

	/** puts the document into the pool at uri and returns its release there (1 for a new uri) */
	int addDocument(CDocumentPoolId poolId, String uri, CDocumentId documentId) throws XStorage, RemoteException;

	void commit() throws wikinger.core.stub.storage.XStorage, RemoteException;

	void disconnect() throws wikinger.core.stub.storage.XStorage, RemoteException;
}
