// Stand-in for spring-social (sign-in services): Facebook's and Twitter's servers cannot be reached,
// so this plain replacement keeps spring-social's names and only the members the app calls.
package org.springframework.social.connect;

public interface ConnectionRepository {

	<A> Connection<A> findPrimaryConnection(Class<A> apiType);

	void addConnection(Connection<?> connection);
}
