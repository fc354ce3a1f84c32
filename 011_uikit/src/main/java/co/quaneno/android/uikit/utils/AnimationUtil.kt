/*
 * Provides screen transitions for navigation back-stack entries. Going forward, the new screen
 * slides in from the right and the old one leaves to the left. Popping reverses both directions,
 * and all four share one timing.
 */
package co.quaneno.android.uikit.utils

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.navigation.NavBackStackEntry

/**
 * Duration in milliseconds for every tween here, so the outgoing and incoming screens move in
 * step.
 */
const val TRANSITION_ANIMATION_DURATION = 300

/**
 * Applies to the screen being popped, which slides off toward the right edge.
 */
val popExitTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition =
    { slideOutOfContainer(AnimatedContentTransitionScope.SlideDirection.Right,
        animationSpec = tween(TRANSITION_ANIMATION_DURATION, easing = FastOutSlowInEasing)
    )}

val enterTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition =
    { slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.Left,
        animationSpec = tween(TRANSITION_ANIMATION_DURATION, easing = FastOutSlowInEasing)
    )}

val exitTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition =
    { slideOutOfContainer(AnimatedContentTransitionScope.SlideDirection.Left,
        animationSpec = tween(TRANSITION_ANIMATION_DURATION, easing = FastOutSlowInEasing)
    )}

/**
 * Applies to the screen revealed by a pop, which slides back in from the left.
 */
val popEnterTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition =
    { slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.Right,
        animationSpec = tween(TRANSITION_ANIMATION_DURATION, easing = FastOutSlowInEasing)
    )}
