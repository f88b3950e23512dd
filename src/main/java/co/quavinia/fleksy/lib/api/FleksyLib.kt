package co.quavinia.fleksy.lib.api

import android.content.Context

import co.quavinia.engine.lib.UserWord
import co.quavinia.engine.lib.UserWordType
import co.quavinia.fleksy.lib.model.Candidate
import co.quavinia.fleksy.lib.model.DictionaryEvent
import co.quavinia.fleksy.lib.model.LanguageFile
import co.quavinia.fleksy.lib.model.LayoutPoint
import co.quavinia.fleksy.lib.model.TypingContext

import com.fleksy.predictive.sdk.controller.ApiController
import com.fleksy.predictive.sdk.di.LibraryComponent

import dagger.internal.Preconditions

import io.reactivex.plugins.RxJavaPlugins

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Primary class for tapping into the prediction engine and Dictionary Api.
 * @property applicationContext context from your application
 * @property languageFile is the file stored in your application resources that describes
 *                        the keyboard
 * @property libraryConfiguration to set library performance, behavior, and language detail.
 */
class FleksyLib constructor(
    private val applicationContext: Context,
    languageFile: LanguageFile,
    private val libraryConfiguration: LibraryConfiguration = LibraryConfiguration()
) : CoroutineScope {

    /**
     * Records every dictionary change in call order, so reloadLanguageFile can replay them onto
     * the newly loaded language. It only grows, even across removals.
     */
    private val userDictionary: MutableList<DictionaryEvent> = mutableListOf()

    // Dependencies
    private lateinit var apiController: ApiController

    /**
     * Init blocks and property initializers run in declaration order. This block must stay above
     * the one that calls apiController.initialize, or the lateinit property would be read before
     * it is assigned.
     */
    init {
        injectDependencies()
        // Installs an empty global RxJava error handler, so errors RxJava cannot deliver are
        // dropped instead of reaching the default handler. This is process-wide and not tied to
        // this instance.
        RxJavaPlugins.setErrorHandler { }
    }

    // Coroutine Scope properties
    private var coroutineJob: Job = Job()
    /**
     * Every launch from this class runs under coroutineJob, so cancelling it in destroy cancels
     * all pending listener-based predictions.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.c() + coroutineJob

    /**
     * Runs after injectDependencies has assigned apiController.
     */
    init {
        apiController.initialize(languageFile, libraryConfiguration)
    }

    private fun injectDependencies() {
        Preconditions.b(applicationContext)
        apiController = LibraryComponent(applicationContext).apiControllerProvider.get()
    }

    /**
     * Destroy and cleanup all related resources to this instance
     */
    fun destroy() {
        // Cancels the scope first, so no new prediction coroutine starts while the engine state is
        // being cleared. The job is never recreated, so later launches on this instance are
        // cancelled right away.
        coroutineJob.cancel()
        val engineState = apiController.engineController.state
        engineState.instance = null
        engineState.loaded = false
        val predictionRunner = apiController.predictionRunner
        // Cancels any prediction still in flight before the runner's references to it are cleared.
        predictionRunner.pendingPrediction?.cancel()
        predictionRunner.pendingRequest = null
        predictionRunner.pendingPrediction = null
    }

    /**
     * Reload new resource for the library.
     * @param languageFile is the file stored in your application resources that describes
     *                     the keyboard
     */
    fun reloadLanguageFile(languageFile: LanguageFile) {
        // After the new language loads, the recorded dictionary history is replayed in its
        // original order. For example, adding "foo" and then removing "foo" leaves it removed
        // again.
        apiController.engineController.loadLanguage(languageFile, libraryConfiguration)

        // The when lists every event type, so a new type will not compile until it has a replay
        // branch here.
        userDictionary.forEach { event ->
            when (event.eventType) {
                DictionaryEvent.EventType.ADD_PHRASES -> apiController.engineController.addUserWords(
                    event.value.map { phrase -> UserWord(UserWordType.PHRASE, phrase) }
                )

                DictionaryEvent.EventType.ADD_WORDS -> apiController.engineController.addUserWords(
                    event.value.map { word -> UserWord(UserWordType.WORD, word) }
                )

                DictionaryEvent.EventType.REMOVE_PHRASES ->
                    apiController.engineController.removeUserWords(
                        event.value.map { phrase -> UserWord(UserWordType.PHRASE, phrase) }
                    )

                DictionaryEvent.EventType.REMOVE_WORDS ->
                    apiController.engineController.removeUserWords(
                        event.value.map { word -> UserWord(UserWordType.WORD, word) }
                    )
            }
        }
    }

    /**
     * Input in full typing context. (context = any string that will be the context for your prediction. Before calling this method, make sure you clean up the 'context' from anything that could break prediction quality)
     * @param context full typing context. previous words as context, current word as input, and any next words as context, should be there.
     * Callback call by the end of the prediction with list of predicted candidates.
     */
    fun currentWordPrediction(
        context: TypingContext,
        listener: Listener
    ) {
        // The result is delivered to the listener from inside the coroutine, on the dispatcher of
        // coroutineContext. A failed Result goes to onError and is not thrown.
        launch {
            // An empty tap list means the prediction uses the typing context alone.
            currentWordPrediction(context)
                .onSuccess { listener.onSuccess(it) }
                .onFailure { listener.onError(it) }
        }
    }

    /**
     * Input in full typing context. (context = any string that will be the context for your prediction. Before calling this method, make sure you clean up the 'context' from anything that could break prediction quality)
     * @param context full typing context. previous words as context, current word as input, and any next words as context, should be there.
     * @return List of predicted candidates.
     */
    suspend fun currentWordPrediction(
        context: TypingContext
    ): Result<List<Candidate>> = apiController.predictCurrentWord(context, listOf())

    /**
     * Input in full typing context and taps. (context = any string that will be the context for your prediction. Before calling this method, make sure you clean up the 'context' from anything that could break prediction quality)
     * @param context full typing context. previous words as context, current word as input, and any next words as context, should be there.
     * @param currentWordTaps the points of your taps that we need to predict. Note: do not include any tap on space or previous words. Make sure you also separate the current word taps from anything that could happen before.
     * Callback call by the end of the prediction with list of predicted candidates.
     */
    fun currentWordPrediction(
        context: TypingContext,
        currentWordTaps: List<LayoutPoint>,
        listener: Listener
    ) {
        launch {
            currentWordPrediction(context, currentWordTaps)
                .onSuccess { listener.onSuccess(it) }
                .onFailure { listener.onError(it) }
        }
    }

    /**
     * Input in full typing context and taps. (context = any string that will be the context for your prediction. Before calling this method, make sure you clean up the 'context' from anything that could break prediction quality)
     * @param context full typing context. previous words as context, current word as input, and any next words as context, should be there.
     * @param currentWordTaps the points of your taps that we need to predict. Note: do not include any tap on space or previous words. Make sure you also separate the current word taps from anything that could happen before.
     */
    suspend fun currentWordPrediction(
        context: TypingContext,
        currentWordTaps: List<LayoutPoint>
    ): Result<List<Candidate>> = apiController.predictCurrentWord(context, currentWordTaps)

    /**
     * Input in full typing context. (context = any string that will be the context for your prediction. Before calling this method, make sure you clean up the 'context' from anything that could break prediction quality)
     * @param context full typing context. previous words as context, current word as input, and any next words as context, should be there.
     * Callback call by the end of the prediction with list of predicted candidates.
     */
    fun nextWordPrediction(
        context: TypingContext,
        listener: Listener
    ) {
        launch {
            nextWordPrediction(context)
                .onSuccess { listener.onSuccess(it) }
                .onFailure { listener.onError(it) }
        }
    }

    /**
     * Input in full typing context. (context = any string that will be the context for your prediction. Before calling this method, make sure you clean up the 'context' from anything that could break prediction quality)
     * @param context full typing context. previous words as context, current word as input, and any next words as context, should be there.
     *  @return List of predicted candidates.
     */
    suspend fun nextWordPrediction(
        context: TypingContext
    ): Result<List<Candidate>> = apiController.predictNextWord(context)

    /**
     * Input in full typing context and layout points after a gesture (Swype, Flex gesture, etc...). (context = anything that will be the context for your prediction. Before calling this method, make sure you clean up the 'context' from anything that could break prediction quality)
     * @param context full typing context. previous words as context, current word as input, and any next words as context, should be there.
     * @param swipePoints the points of your gesture that we need to predict.
     * Callback call by the end of the prediction with list of predicted candidates.
     */
    fun swipePrediction(
        context: TypingContext,
        swipePoints: List<LayoutPoint>,
        listener: Listener
    ) {
        launch {
            swipePrediction(context, swipePoints)
                .onSuccess { listener.onSuccess(it) }
                .onFailure { listener.onError(it) }
        }
    }

    /**
     * Input in full typing context and layout points after a gesture (Swype, Flex gesture, etc...). (context = any string that will be the context for your prediction. Before calling this method, make sure you clean up the 'context' from anything that could break prediction quality)
     * @param context full typing context. previous words as context, current word as input, and any next words as context, should be there.
     * @param swipePoints the points of your gesture that we need to predict.
     */
    suspend fun swipePrediction(
        context: TypingContext,
        swipePoints: List<LayoutPoint>
    ): Result<List<Candidate>> = apiController.predictSwipe(context, swipePoints)

    /**
     * Add Words to this dictionary.
     * @param words to add into this session
     */
    fun addWordsToDictionary(words: List<String>) {
        // The engine is updated first and the event is recorded afterwards. If addUserWords
        // throws, nothing is recorded for replay.
        apiController.engineController.addUserWords(words.map { UserWord(UserWordType.WORD, it) })
        userDictionary.add(DictionaryEvent(
            DictionaryEvent.EventType.ADD_WORDS,
            words
        ))
    }

    /**
     * Add Phrases to this dictionary.
     * @param phrases to add into this session
     */
    fun addPhrasesToDictionary(phrases: List<String>) {
        apiController.engineController.addUserWords(phrases.map { UserWord(UserWordType.PHRASE, it) })
        userDictionary.add(DictionaryEvent(
            DictionaryEvent.EventType.ADD_PHRASES,
            phrases
        ))
    }

    /**
     * Remove words available in this dictionary.
     * @param words to remove from this session
     */
    fun removeWordsFromDictionary(words: List<String>) {
        // Removals are also recorded, because replay must reapply them after earlier additions.
        apiController.engineController.removeUserWords(words.map { UserWord(UserWordType.WORD, it) })
        userDictionary.add(DictionaryEvent(
            DictionaryEvent.EventType.REMOVE_WORDS,
            words
        ))
    }

    /**
     * Remove phrases available in this dictionary.
     * @param phrases to remove into this session
     */
    fun removePhrasesFromDictionary(phrases: List<String>) {
        apiController.engineController.removeUserWords(phrases.map { UserWord(UserWordType.PHRASE, it) })
        userDictionary.add(DictionaryEvent(
            DictionaryEvent.EventType.REMOVE_PHRASES,
            phrases
        ))
    }
}
