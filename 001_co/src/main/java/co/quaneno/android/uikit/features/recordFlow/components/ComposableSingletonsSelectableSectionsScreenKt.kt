/*
 * Holds ten composable lambdas as singletons on one object, all created when the object is first
 * accessed, so every read of a field returns the same instance instead of a new lambda per
 * composition. Each is wrapped by composableLambdaInstance with a fixed key and tracked set to
 * false. Each is then cast to the Function2<Composer, Int, Unit> shape that composable calls take,
 * an unchecked generic cast that the suppression covers. The two blocks shown render
 * SelectableSectionCard previews: a focused stance card and an unfocused vision card.
 */
package co.quaneno.android.uikit.features.recordFlow.components

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Composable lambdas of SelectableSectionsScreen.kt, created once and shared.
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$SelectableSectionsScreenKt` {

	/**
	 * Each key is the literal number from the field name, with a leading underscore in the name
	 * standing for the minus sign.
	 */
	internal val `lambda$_1060297925` = composableLambdaInstance(
		key = -1060297925,
		tracked = false,
		block = `ComposableSingletons$SelectableSectionsScreenKt$1`.INSTANCE,
	) as Function2<Composer, Int, Unit>

	internal val `lambda$306789614` = composableLambdaInstance(
		key = 306789614,
		tracked = false,
		block = `ComposableSingletons$SelectableSectionsScreenKt$lambda$306789614$1`.INSTANCE,
	) as Function2<Composer, Int, Unit>

	internal val `lambda$1434953682` = composableLambdaInstance(
		key = 1434953682,
		tracked = false,
		block = `ComposableSingletons$SelectableSectionsScreenKt$lambda$1434953682$1`.INSTANCE,
	) as Function2<Composer, Int, Unit>

	/**
	 * Renders the stance card with three options, index 0 selected and the flag true; both
	 * callbacks do nothing.
	 */
	internal val `lambda$349627818` = composableLambdaInstance(
		key = 349627818,
		tracked = false,
		block = ComposableSingletonsSelectableSectionsScreenKtLambda349627818,
	) as Function2<Composer, Int, Unit>

	internal val `lambda$_311450043` = composableLambdaInstance(
		key = -311450043,
		tracked = false,
		block = `ComposableSingletons$SelectableSectionsScreenKt$4`.INSTANCE,
	) as Function2<Composer, Int, Unit>

	/**
	 * Renders the vision card with two options, index 1 (the second) selected and the flag false,
	 * with no-op callbacks.
	 */
	internal val `lambda$721776323` = composableLambdaInstance(
		key = 721776323,
		tracked = false,
		block = ComposableSingletonsSelectableSectionsScreenKtLambda721776323,
	) as Function2<Composer, Int, Unit>

	internal val `lambda$_1354921738` = composableLambdaInstance(
		key = -1354921738,
		tracked = false,
		block = `ComposableSingletons$SelectableSectionsScreenKt$2`.INSTANCE,
	) as Function2<Composer, Int, Unit>

	internal val `lambda$_755085506` = composableLambdaInstance(
		key = -755085506,
		tracked = false,
		block = `ComposableSingletons$SelectableSectionsScreenKt$6`.INSTANCE,
	) as Function2<Composer, Int, Unit>

	internal val `lambda$_1726564878` = composableLambdaInstance(
		key = -1726564878,
		tracked = false,
		block = `ComposableSingletons$SelectableSectionsScreenKt$3`.INSTANCE,
	) as Function2<Composer, Int, Unit>

	internal val `lambda$_461027926` = composableLambdaInstance(
		key = -461027926,
		tracked = false,
		block = `ComposableSingletons$SelectableSectionsScreenKt$5`.INSTANCE,
	) as Function2<Composer, Int, Unit>
}
