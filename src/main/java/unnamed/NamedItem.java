package unnamed;

/**
 * Holds an id and a display name as strings; getId returns the same value as getItemId.
 */
public final class NamedItem {

		
        private String itemId;
        private String itemName;


        public final void setItemId(String id) {
                this.itemId = id;
        }

        public final void setItemName(String name) {
                this.itemName = name;
        }

        public final String getItemId() {
                return itemId;
        }

        public final String getItemName() {
                return itemName;
        }

        /**
         * Unset fields print as "null", e.g. "ID:null Name:Cafe".
         */
        public final String toString() {
                return "ID:" + this.itemId + " Name:" + this.itemName;
        }

        public final String getId() {
                return itemId;
        }
}
