// Stand-in for the repository client library, which cannot be had here (see wikinger.core.stub.storage.RepositoryServer).
package wikinger.document.stub.page;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.Base64;

import wikinger.core.stub.storage.CServiceClient;

/**
 * Client of the page document service at one address.
 */
class CPageDocumentRepositoryClient implements IPageDocumentRepository {

	private CServiceClient client;

	CPageDocumentRepositoryClient(URL address) {
		client = new CServiceClient(address);
	}

	/** nothing to do: the stand-in server has one storage */
	public void setStorageId(int storageId) {
	}

	public byte[] getDocumentData(CPageDocumentId documentId) throws RemoteException {
		return Base64.getDecoder().decode(client.call(RemoteException::new, "getDocumentData", documentId.getId())[1]);
	}
}
