/*
 * Measures single ConstraintLayout core widgets through the layout's Measurer and runs a solver
 * layout at a requested size. measure and layoutAtSize work through shared mutable state: one
 * MeasureResult is filled with a widget's inputs, passed to the Measurer, and read back on every
 * call, so calls must not overlap. collectMatchConstraintWidgets rebuilds the widgets list from a
 * container's children and invalidates its dependency graph so the next layout recomputes it.
 */
package layout.measure;

import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;

public class ConstraintMeasurer {
    /**
     * layoutAtSize sets the pass and runs the solver on this container, not on its own layout
     * argument.
     */
    public ConstraintWidgetContainer container;
    /**
     * Written only by collectMatchConstraintWidgets, which clears it first, so it never keeps
     * widgets from an earlier collection.
     */
    public final ArrayList<ConstraintWidget> widgets = new ArrayList<>();
    /**
     * Reused for every measure call, so its contents after one call are overwritten by the next.
     */
    public MeasureResult measureResult = new MeasureResult();

    public interface MeasureCallback {
    }

    /**
     * Carries inputs (dimension behaviours, current width and height, layout direction) to the
     * Measurer, and its outputs (measured size, baseline, solver-pass flag) back.
     */
    public static class MeasureResult {
        public ConstraintWidget.DimensionBehaviour horizontalBehavior;
        public int measuredBaseline;
        public ConstraintWidget.DimensionBehaviour verticalBehavior;
        public int width;
        public int height;
        public int measuredWidth;
        public int measuredHeight;
        public boolean measuredHasBaseline;
        public boolean measuredNeedsSolverPass;
        public int layoutDirection;
    }

    public ConstraintMeasurer(ConstraintWidgetContainer container) {
        this.container = container;
    }

    /**
     * measureCallback must be a ConstraintLayout.Measurer, since it is cast to one. The return
     * value is the Measurer's request for another solver pass, reset to false before the call so
     * an earlier widget's flag cannot leak in.
     */
    public final boolean measure(MeasureCallback measureCallback, ConstraintWidget constraintWidget, int layoutDirection) {
        ConstraintWidget.DimensionBehaviour fixed = ConstraintWidget.DimensionBehaviour.FIXED;
        this.measureResult.horizontalBehavior = constraintWidget.getHorizontalDimensionBehaviour();
        this.measureResult.verticalBehavior = constraintWidget.getVerticalDimensionBehaviour();
        this.measureResult.width = constraintWidget.getWidth();
        this.measureResult.height = constraintWidget.getHeight();
        MeasureResult result = this.measureResult;
        result.measuredNeedsSolverPass = false;
        result.layoutDirection = layoutDirection;
        boolean horizontalMatch = result.horizontalBehavior == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT;
        boolean verticalMatch = result.verticalBehavior == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT;
        // A ratio only counts on a match-constraint axis with mDimensionRatio above zero. For
        // example, ratio 1.5 on a horizontal MATCH_CONSTRAINT axis gives horizontalRatio true, and
        // FIXED is then passed if the resolved default is 4.
        boolean horizontalRatio = horizontalMatch && constraintWidget.mDimensionRatio > 0.0f;
        boolean verticalRatio = verticalMatch && constraintWidget.mDimensionRatio > 0.0f;
        // A resolved match-constraint default of 4 means the size is already fixed by the ratio.
        if (horizontalRatio && constraintWidget.mResolvedMatchConstraintDefault[0] == 4) {
            this.measureResult.horizontalBehavior = fixed;
        }
        if (verticalRatio && constraintWidget.mResolvedMatchConstraintDefault[1] == 4) {
            this.measureResult.verticalBehavior = fixed;
        }
        ((ConstraintLayout.Measurer) measureCallback).measure(constraintWidget, this.measureResult);
        // The measured values replace the widget's size and baseline, so its size before this call
        // is lost.
        constraintWidget.setWidth(this.measureResult.measuredWidth);
        constraintWidget.setHeight(this.measureResult.measuredHeight);
        constraintWidget.hasBaseline = this.measureResult.measuredHasBaseline;
        constraintWidget.setBaselineDistance(this.measureResult.measuredBaseline);
        MeasureResult finished = this.measureResult;
        // Reset so the direction of this call does not carry into the next use of the shared
        // result.
        finished.layoutDirection = 0;
        return finished.measuredNeedsSolverPass;
    }

    public void collectMatchConstraintWidgets(ConstraintWidgetContainer layout) {
        this.widgets.clear();
        int size = layout.mChildren.size();
        for (int i = 0; i < size; i++) {
            ConstraintWidget constraintWidget = layout.mChildren.get(i);
            ConstraintWidget.DimensionBehaviour horizontal = constraintWidget.getHorizontalDimensionBehaviour();
            ConstraintWidget.DimensionBehaviour matchConstraint = ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT;
            // A widget is kept if either axis is MATCH_CONSTRAINT; one that is fixed or wrap on
            // both axes is skipped.
            if (horizontal == matchConstraint || constraintWidget.getVerticalDimensionBehaviour() == matchConstraint) {
                this.widgets.add(constraintWidget);
            }
        }
        layout.invalidateGraph();
    }

    public final void layoutAtSize(ConstraintWidgetContainer layout, int pass, int width, int height) {
        int minWidth = layout.mMinWidth;

        int minHeight = layout.mMinHeight;
        // The minimums are zeroed while the size is set, so the clamps below compare against the
        // reset minimums, not the stored ones. With a stored minimum width of 120 and width 80,
        // mWidth stays 80. The stored minimums are restored afterwards.
        layout.setMinWidth(0);
        layout.setMinHeight(0);
        layout.mWidth = width;
        int currentMinWidth = layout.mMinWidth;
        if (width < currentMinWidth) {
            layout.mWidth = currentMinWidth;
        }
        layout.mHeight = height;
        int currentMinHeight = layout.mMinHeight;
        if (height < currentMinHeight) {
            layout.mHeight = currentMinHeight;
        }
        layout.setMinWidth(minWidth);
        layout.setMinHeight(minHeight);
        // These act on the container given to the constructor, which is the same object as layout
        // only when the caller passes that one.
        this.container.mPass = pass;
        this.container.layout();
    }
}
