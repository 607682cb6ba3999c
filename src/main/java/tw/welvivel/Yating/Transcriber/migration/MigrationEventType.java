/*
 * Names four event kinds, whose ordinals follow declaration order.
 */
package tw.welvivel.Yating.Transcriber.migration;

public enum MigrationEventType {
    Start,
    Processing,
    Stop,
    Canceled
}
