/*
 * Phases of a note migration as reported to EventBus subscribers.
 */
package tw.welvivel.Yating.Transcriber.Migration

enum class MigrationEventType {
  Start,
  Processing,
  Stop,
  Canceled
}
