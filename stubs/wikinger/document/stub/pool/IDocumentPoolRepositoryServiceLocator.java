// Stand-in for the repository client library, which cannot be had here (see wikinger.core.stub.storage.RepositoryServer).
package wikinger.document.stub.pool;

import java.net.URL;

import javax.xml.rpc.ServiceException;

/**
 * Makes clients of the document pool service.
 */
public class IDocumentPoolRepositoryServiceLocator {

	/** has no effect: the stand-in server keeps no sessions */
	public void setMaintainSession(boolean maintainSession) {
	}

	/** default address; its path names the service */
	public String getDocumentPoolRepositoryAddress() {
		return "http://localhost:8080/repository/services/DocumentPoolRepository";
	}

	public IDocumentPoolRepository getDocumentPoolRepository(URL address) throws ServiceException {
		return new CDocumentPoolRepositoryClient(address);
	}
}
