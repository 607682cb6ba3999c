/*
 * Declares read-only accessors for validity, completion and metric-presence flags, plus the
 * request metric and two related values.
 */
package app.metrics;

import com.google.firebase.perf.v1.NetworkRequestMetric;
import com.google.firebase.perf.v1.f_2;
import com.google.firebase.perf.v1.i_2;

import metricbase.MetricBase;

public interface NetworkMetricSource extends MetricBase {
   boolean isValid();

   f_2 getSession();

   boolean isComplete();

   i_2 getNetworkInfo();

   boolean hasMetric();

   NetworkRequestMetric getMetric();
}
