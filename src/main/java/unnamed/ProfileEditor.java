/*
 * Builds a profile-editing form once profile data arrives asynchronously. The constructor records
 * the canvas and target widget and shows the spinner. Under MainCanvas.lock, onResult either
 * reports an error or appends a fixed sequence of items to the widget's screen on the widget's
 * row. The received PlaceInfo is also stored on the canvas as currentRoute. The spinner is hidden
 * at the end unless the guard returns early.
 */
package unnamed;

public final class ProfileEditor
    implements ResultListener
{

    public ProfileEditor(MainCanvas canvas, Widget widget)
    {
        container = widget;
        screen = canvas;
        MainCanvas.setShowSpinner(true);
    }

    public final void onResult(Object obj)
    {
        synchronized(MainCanvas.lock)
        {
            // Drops the result when the widget, its screen, or a positive screen state is missing.
            // This return skips the final setShowSpinner(false), so the spinner stays as it was.
            if(container == null || container.screen == null || container.screen.getState() <= 0)
                return;
            if(obj instanceof ServiceException)
            {
                String errorMsg = ((ServiceException)obj).getMessage();
                MainCanvas.showAlert(errorMsg, IconCache.getIconById(52), 0);
                MainCanvas.setShowSpinner(false);
            } else
            if(obj instanceof Exception)
            {
                MainCanvas.showAlert(((Exception)obj).toString(), IconCache.getIconById(52), 0);
                MainCanvas.setShowSpinner(false);
            } else
            if(obj instanceof PlaceInfo)
            {
                PlaceInfo placeInfo = (PlaceInfo)obj;
                screen.currentRoute = placeInfo;
                // Items are added in the order they appear on screen, and each is laid out on
                // container.row. The plain TextInputFields differ only by the number they are
                // built with.
                TextInputField textInputField = new TextInputField(null, null, 5);
                textInputField.setLayout(0, container.row, 10);
                container.screen.add(textInputField);
                // The 64×64 image first shows a cached icon. fetchImage requests the user's
                // 64-pixel icon by user id and hands this item to a TextResultHandler for the
                // request's result.
                ImageItem bufferedImageSource = new ImageItem("", "", false, null, null, 64, 64, 4, 32);
                bufferedImageSource.setContent(IconCache.getIconById(6464));
                MainCanvas.connection.getService().fetchImage(placeInfo.getUser().getUserId(), ContentTypes.ICON_64, new TextResultHandler(screen, bufferedImageSource));
                bufferedImageSource.setLayout(0, container.row, 7);
                bufferedImageSource.setFocused(false);
                container.screen.add(bufferedImageSource);
                textInputField = new TextInputField(null, null, 10);
                textInputField.setLayout(0, container.row, 10);
                container.screen.add(textInputField);
                ExpandableItem expandableItem = new ExpandableItem("updateicon", null, TextUtils.translate("|:common_upload"), null, null, null, null);
                expandableItem.setLayout(0, container.row, 8);
                expandableItem.setOffset(5089, 0);
                expandableItem.setCollapsed(true);
                expandableItem.setMinWidth(64);
                container.screen.add(expandableItem);
                // Each ChoiceGroupItem gets a string id, a translated label,
                // MainCanvas.primaryBuffer and the argument 64, and is prefilled from the matching
                // PlaceInfo getter.
                ChoiceGroupItem choiceGroupItem = new ChoiceGroupItem(screen.display, screen, "displayname", null, TextUtils.translate("|:people_disname"), null, MainCanvas.primaryBuffer, 64, 1);
                choiceGroupItem.setLayout(0, container.row, 11);
                choiceGroupItem.setText(placeInfo.getUser().getDisplayName());
                container.screen.add(choiceGroupItem);
                choiceGroupItem = new ChoiceGroupItem(screen.display, screen, "description", null, TextUtils.translate("|:people_description"), null, MainCanvas.primaryBuffer, 64, 1);
                choiceGroupItem.setLayout(0, container.row, 11);
                choiceGroupItem.setText(placeInfo.getDescription());
                container.screen.add(choiceGroupItem);
                choiceGroupItem = new ChoiceGroupItem(screen.display, screen, "relationship", null, TextUtils.translate("|:people_relation"), null, MainCanvas.primaryBuffer, 64, 1);
                choiceGroupItem.setLayout(0, container.row, 11);
                // The choices fix index 0 as single and 1 as taken. A null or empty relationship
                // clears the selection with -1. A non-empty value that matches neither
                // RelationshipStatus constant makes no selection call, so the item keeps its
                // starting state.
                choiceGroupItem.setChoices(new String[] {
                    TextUtils.translate("|:people_single"), TextUtils.translate("|:people_taken")
                });
                String value = placeInfo.getRelationship();
                if(value != null && !value.equals(""))
                {
                    if(value.equals(RelationshipStatus.SINGLE))
                        choiceGroupItem.setSelectedIndex(0);
                    else
                    if(value.equals(RelationshipStatus.ATTACHED))
                        choiceGroupItem.setSelectedIndex(1);
                } else
                {
                    choiceGroupItem.setSelectedIndex(-1);
                }
                container.screen.add(choiceGroupItem);
                choiceGroupItem = new ChoiceGroupItem(screen.display, screen, "gender", null, TextUtils.translate("|:people_gender"), null, MainCanvas.primaryBuffer, 64, 1);
                choiceGroupItem.setLayout(0, container.row, 11);
                choiceGroupItem.setChoices(new String[] {
                    TextUtils.translate("|:people_male"), TextUtils.translate("|:people_female")
                });
                // Uses the same mapping as relationship: 0 for Gender.MALE, 1 for Gender.FEMALE,
                // -1 when empty, and no call for any other value.
                value = placeInfo.getGender();
                if(value != null && !value.equals(""))
                {
                    if(value.equals(Gender.MALE))
                        choiceGroupItem.setSelectedIndex(0);
                    else
                    if(value.equals(Gender.FEMALE))
                        choiceGroupItem.setSelectedIndex(1);
                } else
                {
                    choiceGroupItem.setSelectedIndex(-1);
                }
                container.screen.add(choiceGroupItem);
                // Built with 4 as its last argument instead of 1 and limited to four characters.
                // Its text is whatever TimeFormat.yearsFromPrefix returns for the birth date,
                // turned into a string by appending it to an empty string.
                choiceGroupItem = new ChoiceGroupItem(screen.display, screen, "age", null, TextUtils.translate("|:people_age"), null, MainCanvas.primaryBuffer, 64, 4);
                choiceGroupItem.setLayout(0, container.row, 11);
                choiceGroupItem.setMaxLength(4);
                choiceGroupItem.setText((new StringBuffer()).append("").append(TimeFormat.yearsFromPrefix(placeInfo.getBirthDate())).toString());
                container.screen.add(choiceGroupItem);
                choiceGroupItem = new ChoiceGroupItem(screen.display, screen, "url", null, TextUtils.translate("|:people_url"), null, MainCanvas.primaryBuffer, 64, 1);
                choiceGroupItem.setLayout(0, container.row, 11);
                choiceGroupItem.setText(placeInfo.getLink());
                container.screen.add(choiceGroupItem);
                choiceGroupItem = new ChoiceGroupItem(screen.display, screen, "interest", null, TextUtils.translate("|:people_interests"), null, MainCanvas.primaryBuffer, 64, 1);
                choiceGroupItem.setLayout(0, container.row, 11);
                choiceGroupItem.setText(placeInfo.getInterests());
                container.screen.add(choiceGroupItem);
                choiceGroupItem = new ChoiceGroupItem(screen.display, screen, "movie", null, TextUtils.translate("|:people_movies"), null, MainCanvas.primaryBuffer, 64, 1);
                choiceGroupItem.setLayout(0, container.row, 11);
                choiceGroupItem.setText(placeInfo.getMovies());
                container.screen.add(choiceGroupItem);
                choiceGroupItem = new ChoiceGroupItem(screen.display, screen, "music", null, TextUtils.translate("|:people_music"), null, MainCanvas.primaryBuffer, 64, 1);
                choiceGroupItem.setLayout(0, container.row, 11);
                choiceGroupItem.setText(placeInfo.getMusic());
                container.screen.add(choiceGroupItem);
                choiceGroupItem = new ChoiceGroupItem(screen.display, screen, "book", null, TextUtils.translate("|:people_books"), null, MainCanvas.primaryBuffer, 64, 1);
                choiceGroupItem.setLayout(0, container.row, 11);
                choiceGroupItem.setText(placeInfo.getBooks());
                container.screen.add(choiceGroupItem);
                textInputField = new TextInputField(null, null, 6);
                textInputField.setLayout(0, container.row, 10);
                container.screen.add(textInputField);
            }
            // Reached both after errors and after building the form, so the spinner is hidden in
            // every case that passed the guard; the error branches have already hidden it once.
            MainCanvas.setShowSpinner(false);
        }
    }

    private MainCanvas screen;
    /**
     * Widget whose screen receives the built items and whose row places them; the guard checks it
     * on every result.
     */
    private Widget container;
}
