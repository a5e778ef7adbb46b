package com.belrotra.three;

/**
 * Current screen. onKeyDown switches on it to decide what the back key does.
 */
enum ViewState
{
	LoadingView,

	MenuView,

	GameView,
	
	HelpView

};
