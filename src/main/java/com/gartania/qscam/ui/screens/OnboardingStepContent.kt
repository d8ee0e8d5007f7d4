package com.gartania.qscam.ui.screens

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.gartania.qscam.ui.i18n.Lang

/** Content of the first-run flow for a single [Step]:
 *  Language → Welcome → Method → Scanning → Done. */
@Composable
internal fun AnimatedContentScope.OnboardingStepContent(
    s: Step,
    t: S,
    onFinish: (String) -> Unit,
    langState: MutableState<Lang>,
    stepState: MutableState<Step>,
    methodState: MutableState<Method>
) {
    // These keyless lambdas keep the state holders from the first composition, so callers must
    // pass the same holders each time. The finish lambdas are keyed on onFinish and read langState
    // when invoked, so the latest language name is reported.
    when (s) {
        Step.Language -> LanguagePicker(
            t,
            langState.value,
            remember {
                { picked: Lang ->
                    langState.value = picked
                    stepState.value = Step.Welcome
                }
            }
        )
        Step.Welcome -> Welcome(
            t,
            remember { { stepState.value = Step.Method } }
        )
        Step.Method -> MethodPicker(
            t,
            remember {
                { picked: Method ->
                    methodState.value = picked
                    stepState.value = Step.Scanning
                }
            },
            remember(onFinish) { { onFinish(langState.value.name) } }
        )
        // Going back from Scanning returns to Method, which keeps the previous methodState until a
        // new pick.
        Step.Scanning -> Scanning(
            t,
            methodState.value,
            remember { { stepState.value = Step.Method } },
            remember { { stepState.value = Step.Done } }
        )
        Step.Done -> DoneScreen(
            t,
            remember(onFinish) { { onFinish(langState.value.name) } }
        )
    }
}
