package tw.welvivel.Yating.Transcriber.migration;

import kotlin.Metadata;

@Metadata
public enum MigrationEventType {
    Start,
    Processing,
    Stop,
    Canceled
}
