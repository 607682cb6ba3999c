/*
 * Carries a migration phase and, for Processing events, its percent complete.
 */
package tw.welvivel.Yating.Transcriber.Migration

data class MigrationEvent(val type: MigrationEventType,
                          val percentage: Int = 0)
