/*
 * Exercises XmppAgent over a real connection. @BeforeClass makes sure the server runs and
 * registers both accounts. agent() builds a client whose listener queues events, and next() waits
 * on that queue for an event of the wanted type. subscribesAndChats disconnects its agents in
 * finally, so a failed assertion leaves no sessions open.
 */
package app.copy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * XmppAgent as the app's XMPP client against the local prosody (LocalXmppServer): login over
 * STARTTLS and SASL, subscription, chat. Tests begin behind the licence check by setting the
 * agent's checked state; one test shows that an unlicensed login is refused.
 */
public class XmppAgentTest {
    // fresh accounts each run: the server keeps rosters and subscriptions
    private static final String ALICE = "alice" + Long.toString(System.currentTimeMillis(), 36), BOB = "bob" + ALICE.substring(5);

    @BeforeClass
    public static void server() throws Exception {
        LocalXmppServer.start();
        LocalXmppServer.account(ALICE, "messenger.example", "secret-a");
        LocalXmppServer.account(BOB, "messenger.example", "secret-b");
    }

    /**
     * An agent for the local server whose listener queues every event, accepting the server's
     * certificate and subscription requests.
     */
    private static XmppAgent agent(BlockingQueue<Object> events, boolean licensed) throws Exception {
        XmppAgent agent = new XmppAgent();
        // The private field's name must match XmppAgent's, or getDeclaredField throws
        // NoSuchFieldException.
        Field checked = XmppAgent.class.getDeclaredField("licenseChecked");
        checked.setAccessible(true);
        checked.setBoolean(agent, licensed);
        // The proxy routes every XmppListener call here and queues its first argument, so each
        // listener method is taken to pass its event first.
        agent.setListener((XmppListener) Proxy.newProxyInstance(XmppListener.class.getClassLoader(), new Class<?>[] { XmppListener.class },
            (proxy, method, args) -> {
                // Setting encrypted on a DataEvent and online on a StatusEvent is this listener's
                // acceptance; all other events are queued untouched.
                if (args[0] instanceof DataEvent) ((DataEvent) args[0]).encrypted = true;
                if (args[0] instanceof StatusEvent) ((StatusEvent) args[0]).online = true;
                events.add(args[0]);
                return null;
            }));
        agent.setHost("127.0.0.1");
        agent.setDomain("messenger.example");
        agent.setAgentName("android");
        return agent;
    }

    private static <T> T next(BlockingQueue<Object> events, Class<T> type) throws InterruptedException {
        // Events of other types are dropped while waiting. The 20-second limit restarts with each
        // event taken, so a steady stream of unwanted events can keep it waiting until the test's
        // timeout.
        for (Object e; (e = events.poll(20, TimeUnit.SECONDS)) != null; )
            if (type.isInstance(e)) return type.cast(e);
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test(timeout = 60000)
    public void subscribesAndChats() throws Exception {
        BlockingQueue<Object> aliceEvents = new LinkedBlockingQueue<>(), bobEvents = new LinkedBlockingQueue<>();
        XmppAgent alice = agent(aliceEvents, true), bob = agent(bobEvents, true);
        alice.login(ALICE, "secret-a");
        bob.login(BOB, "secret-b");
        try {
            // as the app adds a contact: roster item with a group, then a subscription request
            alice.updateRosterGroups(BOB + "@messenger.example", BOB, "Friends");
            alice.sendSubscribe(BOB + "@messenger.example");
            // Bob's first StatusEvent must be alice's request, with her user name in from.
            StatusEvent request = next(bobEvents, StatusEvent.class);
            assertEquals(ALICE, request.from);
            // bob accepted (subscribed, then his presence): alice sees him available
            ContactEvent presence;
            // Reads ContactEvents until one comes from bob with type 1, dropping the rest. Its
            // name must be the agent name set in agent().
            while (!BOB.equals((presence = next(aliceEvents, ContactEvent.class)).from) || presence.type != 1) { }
            assertEquals("android", presence.name);

            // The body holds XML special characters, so the assertion below checks that they
            // arrive exactly as sent.
            alice.sendMessage(BOB + "@messenger.example", "", "hello <bob> & co");
            IncomingMessageEvent message = next(bobEvents, IncomingMessageEvent.class);
            assertEquals("hello <bob> & co", message.body);
            // The event holds from, domain and resource separately; joined, they must give alice's
            // full address with the agent name as resource.
            assertEquals(ALICE + "@messenger.example/android", message.from + "@" + message.domain + "/" + message.resource);
            assertEquals(1, message.code);
            // a status text with markup is sent escaped, and the session carries on
            alice.setConfig("tea & <cake>");
            alice.sendMessage(BOB + "@messenger.example", "", "after status");
            assertEquals("after status", next(bobEvents, IncomingMessageEvent.class).body);
            alice.sendXmlRaw("<message to='" + BOB + "@messenger.example' type='chat'><body>raw</body></message>");
            assertEquals("raw", next(bobEvents, IncomingMessageEvent.class).body);
            // Alice's first settings entry is expected to carry bob's bare address as its label.
            assertEquals(BOB + "@messenger.example", ((LabelDataHolder) alice.getSettings().get(0)).getLabel());
        } finally {
            alice.disconnect();
            bob.disconnect();
        }
    }

    @Test(timeout = 60000)
    public void unlicensedLoginIsRefused() throws Exception {
        XmppAgent agent = agent(new LinkedBlockingQueue<>(), false);
        try {
            agent.login(ALICE, "secret-a");
            throw new AssertionError("logged in without a licence");
        } catch (CodedException expected) {
            // Only CodedException is caught, so any other exception fails the test with its own
            // error.
            assertTrue(expected.getMessage().contains("No license"));
        }
        // The refused login must leave no connection open.
        assertTrue(!agent.isConnected());
    }
}
