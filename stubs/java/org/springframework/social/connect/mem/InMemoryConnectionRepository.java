// Stand-in for spring-social (sign-in services): Facebook's and Twitter's servers cannot be reached,
// so this plain replacement keeps spring-social's names and only the members the app calls.
// It keeps the connections while the app runs.
package org.springframework.social.connect.mem;

import java.util.ArrayList;
import java.util.List;

import org.springframework.social.connect.Connection;
import org.springframework.social.connect.ConnectionRepository;

public class InMemoryConnectionRepository implements ConnectionRepository {

	private final List<Connection<?>> connections = new ArrayList<Connection<?>>();

	@Override
	@SuppressWarnings("unchecked")
	public synchronized <A> Connection<A> findPrimaryConnection(Class<A> apiType) {
		for (Connection<?> connection : connections) {
			// Matches by the API object's type, whereas spring-social first resolves the provider
			// id for apiType.
			if (apiType.isInstance(connection.getApi())) return (Connection<A>) connection;
		}
		return null;
	}

	@Override
	public synchronized void addConnection(Connection<?> connection) {
		connections.add(connection);
	}
}
