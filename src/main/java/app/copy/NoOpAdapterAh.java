/*
 * Final class implementing AgentListener with an empty body, adding no behaviour.
 */
package app.copy;

public final class NoOpAdapterAh implements AgentListener {
}
