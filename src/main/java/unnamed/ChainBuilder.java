package unnamed;

import java.util.Vector;

/**
 * Builds chains of items grouped by their weight.
 */
public final class ChainBuilder {


	/**
	 * Bit field of pending changes: bit 1 for primary, bit 2 for secondary, 0x20 for tertiary
	 * chunks. Starting at -1 sets every bit, so each bit begins set until insertToken clears it.
	 */
	private int state = -1;

	/**
	 * Vector of chunks having lowest weight (0-2)
	 */
	private Vector primaryChunks = null;
	/**
	 * Vector of chunks having weight (6-8)
	 */
	private Vector secondaryChunks = null;
	/**
	 * Vector of chunks having weight (9-11)
	 */
	private Vector tertiaryChunks = null;
	/**
	 * Most recently added token having weight 0
	 */
	private PlainItem primaryToken = null;
	/**
	 * Most recently added token having weight 6
	 */
	private PlainItem secondaryToken = null;
	/**
	 * Most recently added token having weight 9
	 */
	private PlainItem tertiaryToken = null;
	/*
	 * Widget that new tokens are checked against
	 */
	private Widget context = null;

	/**
	 * Creates new instance of token chain builder
	 * @param context widget reference to work with 
	 */
	public ChainBuilder(Widget context) {
		// May be null. Without a context there is no layer or column check, and only weights 0, 6
		// and 9 can start a chain.
		this.context = context;
	}
	/**
	 * Creates new instance of token chain builder
	 */
	public ChainBuilder() {
	}
	/**
	 * Adds specified chunk to the list of chunks of the given type
	 * @param chunk to add 
	 */
	private void addChunk(ResponseBuffer chunk, int type) {
		// Type codes follow getChunks: 1 primary, 2 secondary, 32 tertiary, -1 primary too. Any
		// other code silently drops the chunk. Each Vector is created on first use, so getChunks
		// can return null.
		if(type == 1) {
			if(this.primaryChunks == null) {
				this.primaryChunks = new Vector();
			}
			this.primaryChunks.addElement(chunk);
		} else if(type == 2) {
			if(this.secondaryChunks == null) {
				this.secondaryChunks = new Vector();
			}
			this.secondaryChunks.addElement(chunk);
		} else if (type == 32) {
			if(this.tertiaryChunks == null) {
				this.tertiaryChunks = new Vector();
			}
			this.tertiaryChunks.addElement(chunk);
		} else if(type == -1) {
			if(this.primaryChunks == null) {
				this.primaryChunks = new Vector();
			}
			this.primaryChunks.addElement(chunk);
		}
	}

	/**
	 * May return null when nothing of that type was added. Unknown display types fall back to
	 * primary chunks.
	 */
	public final Vector getChunks(int displayType) {
		if(displayType == 1)
			return primaryChunks;
		else if(displayType == 2)
			return secondaryChunks;
		else if(displayType == 32) { 
			// Tertiary requests show primary chunks until a tertiary chunk exists.
			return tertiaryChunks == null ? 
					primaryChunks : tertiaryChunks;
		} else {
			return primaryChunks;
		}
	}
	/**
	  * Inserts the token into the matching chunk set. Chunk sets
	  * are available through <code>getChunks</code> method.
	  *
	  * @param item token to add
	  * @return true if the token was accepted
	  */
	public final boolean insertToken(PlainItem item) {
		
		// No token to insert
		if(item == null) return true;

		//
		// Do not insert token if widget is not allowed on 
		// this layer 
		//
		if((this.context != null) && (this.context.layer >= 0)
			&& (item.layer >= 0)) {
			// A negative layer on either side means "any layer". Only two non-negative layers that
			// differ reject the token.
			if(this.context.layer != item.layer) return false;
		}

		//
		// Determine where to place a token
		//
		if((((item.getWeight() >= 0) && 
			(item.getWeight() <= 2)) && 
				((this.primaryChunks == null) || 
					(this.primaryChunks.size() == 0))) 
						|| 
		(((item.getWeight() >= 6) && 
			(item.getWeight() <= 8)) && 
				((this.secondaryChunks == null) || 
					(this.secondaryChunks.size() == 0))) 
						||
		((item.getWeight() > 100) && 
				((this.primaryChunks == null) || 
					(this.primaryChunks.size() == 0)))
						||
		   (((item.getWeight() >= 9) && 
				(item.getWeight() <= 11)) && 
					((this.tertiaryChunks == null) || 
						(this.tertiaryChunks.size() == 0))))
		{
			// This branch runs only when the weight band's chunk set is still empty, so the token
			// starts a new chain. Weights above 100 also count as primary.
			if(this.context != null) {
				// Second condition
				if(this.context.col != item.row) {
					// A token outside the context column is accepted only with flags 8192 or
					// 24576, and never with weight 0, 3 or 6.
					if((item.scrollY != 8192) &&
						(item.scrollY != 24576)) {
						return false;
					} else {
						if((item.getWeight() == 0) ||
						   (item.getWeight() == 3) ||
				           (item.getWeight() == 6))
	    				{		   		
								return false;
						}
					}	
				}
			}
			
			if(((item.scrollY == 8192) ||
				(item.scrollY == 24576)) ||
				(item.scrollY == 8192) ||
				(item.scrollY == 24576)) {
					
				if((item.getWeight() >= 0) && 
					(item.getWeight() <= 2)) {
						
						// The first token of an empty band must have weight 0 and sit in the
						// context column, or any position when there is no context. Otherwise it
						// is rejected and nothing is stored.
						if(this.primaryToken == null) {
							if(((this.context != null) &&
								(this.context.col == item.row) &&
									(item.getWeight() == 
										0)) || 
												((this.context == null) && 
										(item.getWeight() == 
											0))) {
														
								//
								// Remember primary token
								//
								this.primaryToken = item;
								
								return true;
								
							} else {
								return false;
							}
						} else {
							// Same column, but next label
							if(((this.context != null) && 
								(this.context.col == item.row)) && 
									(item.getWeight() == 
										0)) {
								
								//
								// Next primary token is found
								//
								this.primaryToken = null;
								
								// Check if this text item does not
								// contain any text
								if((item.description == null) ||
									(item.description.trim().length() == 0)) {
										
									//
									// No primary token
									//
									return true;
								}
								
								//
								// Set new primary token
								//
								this.primaryToken = item;
								
								// A weight-0 token with blank text clears primaryToken and is
								// accepted, but it still gets no chunk because of the early
								// return.
								return true;
							} else if((this.context != null) && 
						(this.context.col == item.row)) {
	 							//
								// Set location of new token
								//
								item.row = this.primaryToken.col;
	 							
	 							// The token is re-parented under the primary token's column, and
	 							// the primary change bit is cleared.
	 							if((this.state & 1) != 0) {
	 									
	 								this.state ^= 1;
	 							}
	 							
							} else if((item.row == this.primaryToken.col) &&
								((state & 1) != 0)) {
										
								// A token already under the primary token only clears the bit and
								// is left in place.
								this.state ^= 1;
							}
						}
				} else if((item.getWeight() >= 6) &&
							(item.getWeight() <= 8)) {
					
					// Same rules as the primary band, with 6 as the head weight.
					if(this.secondaryToken == null) {
						if(((this.context != null) && 
							(this.context.col == item.row) && 
								(item.getWeight() == 
									6)) ||
										((this.context == null) && 
											(item.getWeight() == 6))) {
							//
							// Remember combo token
							// 
							this.secondaryToken = item;
							
							return true;
						} else {
							return false;
						}
					} else {
						// Same column, but next combo
						if(((this.context != null) && 
							(this.context.col == item.row)) && 
								(item.getWeight() == 
									6)) {
							//
							// Reset combo token
							//
							this.secondaryToken = null;
							
							// Check if this text item does not
							// contain any text
							if((item.description == null) ||
								(item.description.trim().length() == 0)) {
								//
								// No secondary token
								//
								return true;
							}
							
							//
							// Set new secondary token
							//
							this.secondaryToken = item;
							
							return true;
						} else if((this.context != null) &&
							(this.context.col == item.row)) {
							//
							// Set location of new token
							//
							item.row = this.secondaryToken.col;
							
	 						if((this.state & 2) != 0) {
	 								
	 							this.state ^= 2;
	 						}
						} else {
							//
							// Combo item found
							//
							if((this.secondaryToken.col == item.row) &&
									((this.state & 2) != 0)) {
										
								this.state ^= 2;
							}
						}
					}
				} else if((item.getWeight() >= 9) && 
					(item.getWeight() <= 11)) {
					
					// Same rules as the primary band, with 9 as the head weight.
					if(this.tertiaryToken == null) {
						if(((this.context != null) && 
							(this.context.col == item.row) && 
							(item.getWeight() == 
								9)) ||
									((this.context == null) &&
										(item.getWeight() == 9))) {
					
							//
							// Remember tertiary token
							//
							this.tertiaryToken = item;
							return true;
						} else {
							return false;
						}
							
	 				} else {
	 					// Accept only those tokens that have same span
	 					if(item.getSpan() != this.tertiaryToken.getSpan()) {
	 						// Tertiary tokens must share the head token's span. Any other span is
	 						// rejected before the token is placed.
	 						return false;
	 					}
	 					if(((this.context != null) && 
	 						(this.context.col == item.row)) && 
	 							(item.getWeight() == 9)) {
	 								
	 						//
	 						// Reset tertiary token
	 						//
	 						this.tertiaryToken = null;
	 						
	 						//
	 						// Set new tertiary token
	 						//
	 						this.tertiaryToken = item;
	 						
	 						// A weight-9 head is replaced even when its text is blank, unlike the
	 						// primary and secondary heads.
	 						return true;
	 					} else if((this.context != null) &&
	 						(this.context.col == item.row)) {
	 						
	 						//
	 						// Set location of new token
	 						//
	 						item.row = this.tertiaryToken.col;
	 						
	 						// Clears the tertiary change bit (0x20).
	 						if((this.state & 0x20) != 0) {
	 								
	 							this.state ^= 0x20;
	 						}
	 					} else {
	 						
	 						//
	 						// Tertiary item found
	 						//
	 						if((this.tertiaryToken.col == item.row) &&
	 								((this.state & 0x20) != 0)) {
	 										
	 							this.state ^= 0x20;
	 						}
	 					}
	 				}
				}
				
				// Create new chunk containing the token
				ResponseBuffer tokenVector = null;
				// A root chunk path is the single byte 0. Children extend this path by one index
				// byte each.
				tokenVector = new ResponseBuffer(1);
				
				tokenVector.writeByte((byte)0);
				tokenVector.addItem(item);
				
				// Add token vector to the appropriate chunks
				if((item.getWeight() >= 6) && 
					(item.getWeight() <= 8)) {
						
					// Weights 6-8 go to the secondary set and 9-11 to the tertiary set. Everything
					// else, including weights above 100, goes to the primary set.
					this.addChunk(tokenVector, 2);
				} else if((item.getWeight() >= 9) &&
					(item.getWeight() <= 11)) {
					
					this.addChunk(tokenVector, 32);
				} else {
					
					this.addChunk(tokenVector, 1);
				}
				
			} else {
				//
				// Tokens with other flags make no location changes
				//
				ResponseBuffer tokenVector = null;
				// Tokens with other flags keep their row and are filed by weight alone.
				tokenVector = new ResponseBuffer(1);
				
				tokenVector.writeByte((byte)0);
				tokenVector.addItem(item);
				
				// Add token vector to the appropriate chunks
				if((item.getWeight() >= 6) && 
					(item.getWeight() <= 8)) {
						
					this.addChunk(tokenVector, 2);
				} else if((item.getWeight() >= 9) &&
					(item.getWeight() <= 11)) {
					
					this.addChunk(tokenVector, 32);
				} else {
					
					this.addChunk(tokenVector, 1);
				}
			}

			// Token inserted
			return true;
		} else {

			//
			// Nothing to attach the token to
			//
			if(this.primaryChunks == null && secondaryChunks == null
				&& tertiaryChunks == null) {
				// Tokens that do not start a chain need an existing chain to attach to.
				return false;
			}

			// A new weight-0 head only replaces the old one when it sits in the context column.
			// Otherwise it is rejected.
			if((this.primaryChunks != null) && (item.getWeight() == 
				0)) {

				// Set when a chunk was removed and the
				// scan must be repeated
				boolean found = false;

				if((this.context != null) && 
					(this.context.col == item.row)) {
					
					// Remove chunks that start with a token
					// of weight 1 or 2
					if(this.primaryToken != null) {
										
						// The scan restarts after each removal because removeElementAt shifts
						// later indices. It ends when a full pass removes nothing.
						do {
							
							found = false;
							//
							// Scan every chunk to find the <parent> 
							// vector. That is a vector that starts with
							// a token having weight 1 or 2. 
							//
							for(int j = 0; 
								j < this.primaryChunks.size(); j++) {
									
								if((this.primaryChunks.elementAt(j) 
									!= null) && 
										((ResponseBuffer)
							this.primaryChunks.elementAt(j)) 
								.getItems() != null) {
									//
									// Get items vector
									//
									if(((ResponseBuffer)
									this.primaryChunks.elementAt(j))
											.getItems().size() > 0) {
										
										//
										// Get item vector
										//
										if(((PlainItem)
								((ResponseBuffer)
						this.primaryChunks.elementAt(j))
									.getItems().elementAt(0))
					.getWeight() == 2 ||
(((PlainItem)((ResponseBuffer)
this.primaryChunks.elementAt(j))
.getItems().elementAt(0)).getWeight()
					== 1)) {
												
											//
											// Remove chunk that is a parent
											// of the primary token
											//
											this.primaryChunks.removeElementAt(j);
											//
											// Reduce memory usage
											//
											this.primaryChunks.trimToSize();
											
											//
											// Repeat search
											//
											found = true;
											break;
										}
									}
								}	
							}
						} while(found);

						
						// Sets the primary change bit, since dependent chunks were dropped.
						if((this.state & 1) == 0) {
							this.state ^= 1;
						}

						// Reset primaryToken object to put
						// a new value this object
						this.primaryToken = null;
					}

					// Check if this text item does not
					// contain any text
					if((item.description == null) ||
						(item.description.trim().length() == 0)) {
						// A blank head clears the current head without installing a new one.
						return true;
					}
					
					//
					// Set new primary token
					//
					this.primaryToken = item;

					return true;
					
				} else {
					
					return false;
				}
				
			} else if((this.secondaryChunks != null) &&
				(item.getWeight() == 6)) {

				// Set when a chunk was removed and the
				// scan must be repeated
				boolean found = false;

				// Mirrors the weight-0 handling for weight-6 heads and their 7/8 children.
				if((this.context != null) &&
					(this.context.col == item.row)) {

					// Remove chunks that start with a token
					// of weight 7 or 8
					if(this.secondaryToken != null) {
						
						do {
							
							found = false;
							// Restarts after each removal, as in the primary scan.
							for(int j = 0; j < this.secondaryChunks.size(); j++) {
								
								if((this.secondaryChunks.elementAt(j) != null) &&
									(((ResponseBuffer)
										this.secondaryChunks.elementAt(j)).getItems() != 
											null)) {
									
									//
									// Get items vector
									//
									if(((ResponseBuffer)this.secondaryChunks
										.elementAt(j)).getItems().size() > 0) {
										
										//
										// Get item vector
										//
										if((((PlainItem)((ResponseBuffer)this.secondaryChunks
											.elementAt(j)).getItems()
												.elementAt(0)).getWeight() == 
													8 ||
													((PlainItem)((ResponseBuffer)this.secondaryChunks
														.elementAt(j)).getItems()
															.elementAt(0)).getWeight() == 
																7)) {

											//
											// Remove chunk that is a parent
											// of the secondary token
											//
											this.secondaryChunks.removeElementAt(j);
											//
											// Reduce memory usage
											//
											this.secondaryChunks.trimToSize();
											
											//
											// Repeat search
											//
											found = true;
											
											break;
										}
									}
								}	
							}
						} while(found);
						
						//
						// Set modification bit
						// 
						if((this.state & 2) == 0) {
							// Sets the secondary change bit.
							this.state ^= 2;
						}
						
						// Reset secondaryToken object to put
						// a new value this object
						this.secondaryToken = null;
					}					

					//
					// Check if this text item does not
					// contain any text
					//
					if((item.description == null) || (item.description.trim().length() == 0)) {
						return true;
					}

					// Set new secondary token
					this.secondaryToken = item;

					return true;

				} else {
					return false;
				}

			} else {

				// Update token location
				if(this.context != null && this.context.col == item.row) {

					// Children in the context column move under the current head's column. This
					// happens before the row matching below, so they attach to that head.
					if((item.getWeight() == 2) ||
							(item.getWeight() == 1)) {
						if(this.primaryToken != null) {
							//
							// Change column id of primary token
							//
							item.row = this.primaryToken.col;

							//
							// List item tokens follows the primary
							//
							if((this.state & 1)
										!= 0) {
									this.state ^= 1;
							}
						}
					} else if((item.getWeight() == 
						8) || 
							(item.getWeight() == 7)) {
						
						if(this.secondaryToken != null) {
							item.row = this.secondaryToken.col;
							
							if((this.state & 2) != 0) {
								this.state ^= 2;
							}
						}
					} else if((item.getWeight() == 11) ||
							(item.getWeight() == 10)) {

						if(this.tertiaryToken != null) {
							item.row = this.tertiaryToken.col;

							if((this.state & 0x20) != 0) {
								this.state ^= 0x20;
							}
						}
					}
					
				}

				// Tertiary tokens must match the head's span, as when a chain starts.
				if(this.tertiaryToken != null && ((item.getWeight() >= 
				9) &&
						(item.getWeight() <= 11))) {
						
						//
						// Accept only those items that has the same
						// layout information. 
						//
						if(tertiaryToken.getSpan() != item.getSpan()) {
							return false;
						}
						
				}

				// Update token
				String update = Util.extractValue(item.params,"update");
				boolean updateItem = false;

				// Only the exact value "1", ignoring surrounding blanks, switches to replace mode.
				// Any other value or an absent key means append.
				if(update != null && update.trim().compareTo("1") == 0) {
					updateItem = true;
				}
					
				//
				// Try to find the token that can be updated or a
				// token that precede the current one. Atempt to
				// modify primaryChunks vector first, then use
				// secondaryChunk vector 
				//
				for(int y = 0; y < 3; y++) {

					// Sets are searched in the order primary, secondary, tertiary, and the first
					// match wins.
					Vector chunks = null;

					if(y == 0) {
						chunks = this.primaryChunks;
					} else if(y == 1) {
						chunks = this.secondaryChunks;
					} else {
						chunks = this.tertiaryChunks;
					}

					// A set that was never created is skipped.
					if(chunks == null) continue;

					for(int i = 0; i < chunks.size(); i++) {

						Vector items = null;

						if((chunks.elementAt(i) != null) &&
								((items = ((ResponseBuffer)chunks.elementAt(i))
								.getItems()) != null)) {

							int len = items.size();

							for(int j = 0; j < len; j++) {

								PlainItem mItem = 
									((PlainItem)items.elementAt(j));

								/*
								 * Found updated token in the token vector
								 */
								if(updateItem && (mItem.row == item.row) &&
									(mItem.col == item.col)) {

									//
									// Replace token. Do not modify
									// layout
									//
									items.setElementAt(item, j);

									// Remove all vectors that depends 
									// on this token
									removeChunksFor(item.col,chunks);
									
									// Replacing an item removes every chunk rooted under its
									// column, so stale children are dropped.
									return true;
								}
								/*
								 * Appending token to the row
								 */
								else if((mItem.row == item.row) &&
									(updateItem == false)) {

									// Enabled tokens go to the end of the row. A disabled token
									// goes before the first enabled item, or at the end if none is
									// found.
									if(item.enabled) {
										items.addElement(item);
										return true;
									} else if((j >= len - 1) ||
											mItem.enabled) {
										if((j <= len - 1) && 
												mItem.enabled) {
													
											items.insertElementAt(item,j);
										} else { 
											items.addElement(item);
										}
										
										return true;
									}
								}

							}
						}
					}
					
					//
					// If token was not found, then try find token
					// that can be updated to produce a new chunk. To
					// produce a new chunk, we find a parent vector,
					// then replace the parent chunk with a new chunk
					// that includes a new instance of the parent vector
					//
					
					for(int j = 0; j < chunks.size(); j++) {
						
						Vector items = null;

						if((chunks.elementAt(j) != null) &&
							((items = ((ResponseBuffer)chunks.elementAt(j))
							.getItems()) != null)) {
							
								for(int i = 0; i < items.size(); i++) {

									PlainItem mItem = (PlainItem)items.elementAt(i);

									// Found parent token in the token vector
									if((mItem.col == item.row)) {

										//
										// Copy the path of the parent chunk
										//
										ResponseBuffer vector = new ResponseBuffer(
										((ResponseBuffer)chunks.elementAt(j)).getLength() + 1);

										// Copies the parent's path and then appends this item's
										// index. For example, parent path [0] and item index 2
										// give [0, 2]. The cast to byte limits indices to values
										// that fit in a byte.
										for(int k = 0; k < ((ResponseBuffer)chunks.
											elementAt(j)).getLength(); k++) {
												
											vector.writeByte(((ResponseBuffer)chunks.
													elementAt(j)).getData()[k]);
										}
										
										//
										// Append vector index and new token
										//
										vector.writeByte((byte)i);
										vector.addItem(item);
										
										// The child chunk stays in the same set as its parent.
										if(chunks == this.tertiaryChunks) {
											this.addChunk(vector, 32);
										}
										
										else if(chunks == this.secondaryChunks) {
											this.addChunk(vector, 2);
										} else {
											this.addChunk(vector, 1);
										}

										return true;
									}
								}
						}
					}
				}
			}
		}

		// Token is not inserted
		return false;
	}

	/**
	 * Gets most recently inserted token having weight 0
	 */
	public final PlainItem getPrimaryToken() {
		return this.primaryToken;
	}
	
	/**
	 * Makes recursive removal of all chunks that depends on the vector having
	 * <column_id> id.
	 * @param column_id  a position in the vector stored in the chunks 
	 * @param chunks chain of chunks to remove 
	 */
	private void removeChunksFor(int column_id, Vector chunks) {
		// Removes the first chunk whose head row equals column_id. Before that, it recurses into
		// each item's column so that descendants go first. Only one matching chunk is removed per
		// call.
		if(chunks == null) return;
		
		for(int i = 0; i < chunks.size(); i++) {
			// Get next vector
			if((chunks.elementAt(i) != null) &&
				(((ResponseBuffer)chunks.elementAt(i)).getItems() != null) &&
				(((ResponseBuffer)chunks.elementAt(i)).getItems().size() > 0) &&
				((((PlainItem)((ResponseBuffer)chunks.elementAt(i)).getItems()
						.elementAt(0)).row) == column_id)) {
				//
				// Find children of the removed element
				//
				for(int j = 0; j < ((ResponseBuffer)chunks.elementAt(i)).
					getItems().size(); j++) {
					
					removeChunksFor(((PlainItem)((ResponseBuffer)chunks.
						elementAt(i)).getItems()
						.elementAt(j)).col,chunks);
				}
				
				//
				// Remove parent element
				//
				chunks.removeElementAt(i);
				
				// The loop stops after one removal because the indices have shifted.
				break;
			}
		}
	}
	
	/**
	 * Gets most recently inserted token having weight 6
	 */
	public final PlainItem getSecondaryToken() {
		
		return this.secondaryToken;
	}
	
	public final PlainItem getTertiaryToken() {
		
		return this.tertiaryToken;
	}
	
	/**
	 * Retrieves chain builder state. 
	 */
	public final int getState() {
		return this.state;
	} 

	/** The same as getState: bit 1 primary, bit 2 secondary. */
	public final int getFlags() {
		return getState();
	}
}
